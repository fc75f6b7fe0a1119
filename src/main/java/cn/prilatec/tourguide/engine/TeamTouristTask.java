/*
 * Loads the team-tourist link rows of one team on an AsyncTask background thread and passes them
 * to the listener on the UI thread.
 */
package cn.prilatec.tourguide.engine;

import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 团次游客关联表的相关操作类
 * 包括获取团次游客关联数据等操作
 * */
public class TeamTouristTask {
	
	/**
	 * 根据团次ID查询游客ID
	 * @param context 上下文实例
	 * @param teamId 团次ID
	 * @param onQueryTouristIdByTeamIdListener 根据团次ID查询游客ID监听
	 * */
	public void queryTouristAllIdByTeamId(final Context context,final String teamId,final OnQueryTouristIdByTeamIdListener onQueryTouristIdByTeamIdListener){
		AsyncTask<Void, Void, List<TeamTouristData>> asyncTask = new AsyncTask<Void, Void, List<TeamTouristData>>() {

			@Override
			protected List<TeamTouristData> doInBackground(Void... params) {
				List<TeamTouristData> teamTouristDatas = null;
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// Returns every link row with the given teamId; when the query throws, the
					// variable stays null.
					teamTouristDatas = dbUtils.findAll(Selector.from(
							TeamTouristData.class).where("teamId", "=", teamId));
				} catch (DbException e) {
					e.printStackTrace();
				}
				return teamTouristDatas;
			}

			@Override
			protected void onPostExecute(List<TeamTouristData> result) {
				// The listener gets the result as is, including null after a DbException.
				onQueryTouristIdByTeamIdListener.OnQueryTouristIdByTeamIdSuccess(result);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		asyncTask.execute();
	}
	
}
