/*
 * Runs reads and writes of a team's room-assignment rows (SpearateRoomData) on an AsyncTask
 * background thread and reports results on the UI thread through listeners. The update sets one
 * group ID and room type on every row of the team; the query hands the team's rows to the
 * listener.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.inter.OnQuerySpearateRoomInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.DialogUtils;

import java.util.List;

/**
 * 分房的相关操作类
 * 包括分房更新，获取房型信息等操作
 * */

public class SpearateRoomTask {
	
	/**
	 * 更新分房数据
	 * @param context 上下文实例
	 * @param teamId 团次表ID
	 * @param newGroupId 房型组ID
	 * @param newRoomType 房型类别
	 * @param progressDialog 进度对话框
	 * @param operationListener 操作监听器
	 * */
	public void updateSpearateRoom(final Context context,final String teamId,final String newGroupId,final String newRoomType,final ProgressDialog progressDialog,final OperationListener operationListener){
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// Every row of the team gets the same two values; a team with no rows still
					// counts as success.
					List<SpearateRoomData> roomDatas = dbUtils.findAll(Selector.from(SpearateRoomData.class).where("teamId", "=", teamId));
					for(SpearateRoomData roomData : roomDatas){
						roomData.setGroupId(newGroupId);
						roomData.setRoomType(newRoomType);
						dbUtils.update(roomData);
					}
					return true;
				} catch (DbException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog is dismissed on both outcomes, but after a DbException the listener
				// gets no call at all.
				DialogUtils.DismissProgressDialog(progressDialog);
				// Success is reported only when every room row was updated.
				if (result) {
					operationListener.OperationSuccess();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				DialogUtils.showProgressDialog(progressDialog);
				super.onPreExecute();
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * 根据团次ID查询房型信息
	 * @param context 上下文实例
	 * @param teamId 团次表ID
	 * @param onQuerySpearateRoomInfoListener 分房信息查询监听
	 * */
	public void queryRoomType(final Context context,final String teamId,final OnQuerySpearateRoomInfoListener onQuerySpearateRoomInfoListener){
		AsyncTask<Void, Void, List<SpearateRoomData>> asyncTask = new AsyncTask<Void, Void, List<SpearateRoomData>>() {

			@Override
			protected List<SpearateRoomData> doInBackground(Void... params) {
				List<SpearateRoomData> roomDatas = null;
				try {
					DbUtils dbUtils = DbUtils.create(context);
					roomDatas = dbUtils.findAll(Selector.from(SpearateRoomData.class).where("teamId", "=", teamId));
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Stays null when the query throws, so the listener can receive null as well as a
				// list.
				return roomDatas;
			}

			@Override
			protected void onPostExecute(List<SpearateRoomData> result) {
				onQuerySpearateRoomInfoListener.OnQuerySpearateRoomInfoSuccess(result);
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
