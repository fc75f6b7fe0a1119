/*
 * Reads and writes tourist records in the local xUtils database, mostly on AsyncTask background
 * threads, and passes results to listener callbacks on the UI thread. A team's tourists are found
 * in two steps: TeamTouristData rows whose teamId matches give touristIds, and then each
 * TouristData row is fetched by that touristId. Status updates change the caller's TouristData
 * objects in memory and then write them back with DbUtils.update. A ProgressDialog passed in is
 * shown before the work and dismissed after it. Failures are only printed, and listeners are
 * called on success alone.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnGetUnArriveCountsListener;
import cn.prilatec.tourguide.inter.OnQueryToutistInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TouristTask {

	/**
	 * 获取未到达游客人数
	 * 
	 * @param context
	 * @param teamData
	 * @param onGetUnArriveCountsListener
	 */
	public void getUnArriveCounts(final Context context,
			final TeamData teamData,
			final OnGetUnArriveCountsListener onGetUnArriveCountsListener) {
		// Counts, off the UI thread, the team's tourists whose arrive status marks them as not yet
		// arrived, and hands the count to the listener as a String; "0" means the team has no
		// links, and null means a DbException.
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(Void... params) {
				DbUtils dbUtils = DbUtils.create(context);
				List<TouristData> touristDatas = new ArrayList<TouristData>();
				try {
					// Each link row returned here costs one more findFirst query below, so a team
					// with N links needs N+1 queries.
					List<TeamTouristData> teamTouristDatas = dbUtils
							.findAll(Selector
									.from(TeamTouristData.class)
									.where("teamId", "=", teamData.getTeamId()));
					if (!ListUtils.isEmpty(teamTouristDatas)) {
						for (int i = 0; i < teamTouristDatas.size(); i++) {
							TouristData touristData = dbUtils
									.findFirst(Selector
											.from(TouristData.class)
											.where("touristId",
													"=",
													teamTouristDatas.get(i)
															.getTouristId()));
							// Only statuses "1" and "2" count as not yet arrived; any other value,
							// a null status or a missing tourist row is left out of the count.
							if (touristData != null && ("1".equals(touristData.getArriveStatus())
									|| "2".equals(touristData.getArriveStatus())))
								touristDatas.add(touristData);
						}
						LogUtils.i("未到游客集合:" + touristDatas.toString());
						// Example: three links whose tourists have statuses "1", "3" and "2" give
						// "2".
						return String.valueOf(touristDatas.size());
					} else
						return "0";
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Reached only after a DbException; a null result makes onPostExecute skip the
				// listener, so a failure is never reported.
				return null;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					// Runs on the UI thread after doInBackground, so the listener may touch views.
					onGetUnArriveCountsListener
							.OnGetUnArriveCountsSuccess(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 根据id更新Touristdb中arriveStatus值
	 * 
	 * @param context
	 * @param touristDatas
	 * @param position
	 */
	public void updateArriveStatus(final Context context,
			final List<TouristData> touristDatas, final int position,
			final String arriveStatusTag, final ProgressDialog progressDialog) {
		// Saved before the change so the catch block can put it back; unlike the other methods,
		// this one runs on the caller's thread.
		String arriveStatus = touristDatas.get(position).getArriveStatus();
		try {
			DialogUtils.showProgressDialog(progressDialog);
			DbUtils dbUtils = DbUtils.create(context);
			// position must be a valid index into touristDatas, otherwise
			// IndexOutOfBoundsException escapes uncaught before the dialog is shown.
			TouristData touristData = touristDatas.get(position);
			// The in-memory object is changed before the write; a failed update restores the old
			// status below, so the caller's list matches the database.
			touristData.setArriveStatus(arriveStatusTag);
			dbUtils.update(touristData);
			// The dialog is dismissed on both the success and the failure path.
			DialogUtils.DismissProgressDialog(progressDialog);
		} catch (DbException e) {
			e.printStackTrace();
			touristDatas.get(position).setArriveStatus(arriveStatus);
			DialogUtils.DismissProgressDialog(progressDialog);
		}
	}

	/**
	 * 批量更新游客到达状态
	 * 
	 * @param context
	 * @param touristDatas
	 * @param arriveStatusTag
	 * @param progressDialog
	 * @param onUpdateAllArriveStatusListener
	 */
	public void updateAllArriveStatus(final Context context,
			final List<TouristData> touristDatas, final String arriveStatusTag,
			final ProgressDialog progressDialog,
			final OperationListener onUpdateAllArriveStatusListener) {
		// Writes arriveStatusTag into every object of touristDatas, one update per tourist, and
		// changes the objects in the caller's list as well.
		new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {
				DialogUtils.showProgressDialog(progressDialog);
				super.onPreExecute();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				// A failed update sets saved to false but the loop keeps going, so later tourists
				// are still written; an empty list leaves saved true and so counts as success.
				boolean saved = true;
				for (int i = 0; i < touristDatas.size(); i++) {
					try {
						DbUtils dbUtils = DbUtils.create(context);
						TouristData touristData = touristDatas.get(i);
						// Unlike updateArriveStatus, a failed write leaves the new status in
						// memory.
						touristData.setArriveStatus(arriveStatusTag);
						dbUtils.update(touristData);
					} catch (DbException e) {
						e.printStackTrace();
						saved = false;
					}
				}
				return saved;
			}

			protected void onPostExecute(Boolean result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				// Success is reported only when every individual update was stored.
				if (result) {
					onUpdateAllArriveStatusListener.OperationSuccess();
				}
				super.onPostExecute(result);
			};
		}.execute();
	}

	/**
	 * 查询团队游客信息
	 * 
	 * @param context
	 * @param teamId
	 * @param onQueryToutistInfoListener
	 */
	public void queryTouristInfo(final Context context, final String teamId,
			final ProgressDialog progressDialog,
			final boolean isShowProgressDialog,
			final OnQueryToutistInfoListener onQueryToutistInfoListener) {
		// Loads every tourist linked to teamId. The dialog is shown only when isShowProgressDialog
		// is true, and the listener receives the list.
		new AsyncTask<Void, Void, List<TouristData>>() {
			@Override
			protected void onPreExecute() {
				if (isShowProgressDialog)
					DialogUtils.showProgressDialog(progressDialog);
				super.onPreExecute();
			}

			@Override
			protected List<TouristData> doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					List<TouristData> list = new ArrayList<TouristData>();
					List<TeamTouristData> teamTouristDatas = dbUtils
							.findAll(Selector.from(TeamTouristData.class)
									.where("teamId", "=", teamId));
					// No links gives null; links that match no tourist row give an empty list.
					// Neither reaches the listener, because of the check in onPostExecute.
					if (!ListUtils.isEmpty(teamTouristDatas)) {
						for (int i = 0; i < teamTouristDatas.size(); i++) {
							if (teamTouristDatas != null) {
								TouristData touristData = dbUtils.findFirst(Selector
										.from(TouristData.class)
										.where("touristId",
												"=",
												teamTouristDatas.get(i)
														.getTouristId()));
								// findFirst may yield null for a link with no tourist row; that
								// link is skipped.
								if (touristData != null) {
									list.add(touristData);
								}
							}
						}
						return list;
					} else
						return null;
				} catch (DbException e) {
					e.printStackTrace();
					DialogUtils.DismissProgressDialog(progressDialog);
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<TouristData> result) {
				// Dismissed whatever isShowProgressDialog was.
				DialogUtils.DismissProgressDialog(progressDialog);
				// The listener is called only with a non-empty list; no links, no matching
				// tourists and a DbException all end without a callback.
				if (!ListUtils.isEmpty(result))
					onQueryToutistInfoListener.OnQueryToutistInfoSuccess(result);
				super.onPostExecute(result);
			}
		}.execute();
	}
}
