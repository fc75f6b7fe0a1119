/*
 * Updates one TeamData row, found by teamId, on an AsyncTask background thread: either a date
 * field chosen by TeamDateMode or the status code chosen by TeamStatusMode. Both methods show the
 * progress dialog only when asked, always dismiss it afterwards, and call the listener only when
 * the row was stored; a DbException is logged and gives no callback.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.DialogUtils;

/**
 * 团次的相关操作类
 * 包括团次状态和日期的更新操作
 * */
public class TeamTask {

	/**
	 * Selects which date columns updateTeamDate writes.
	 */
	public enum TeamDateMode{
		NOTIFICATION_DATE,//通知时间
		ROLL_CALL_DATE,//集合时间
		ORDER_LUNCH_DATE//预订午餐时间
	}
	
	/**
	 * Stored as the status strings "0", "1" and "2" in this order; creatTeamDataJson sends that
	 * string as the team's status.
	 */
	public enum TeamStatusMode{
		WAIT_GROUP,
		GROUPING,
		END_GROUP
	}
	
	/**
	 * 更新团次日期数据 
	 * @param context 上下文实例
	 * @param teamId 团次ID
	 * @param dateModel 更新数据的模式（即需要更新哪个时间的数据），如通知时间，集合时间等
	 * @param firstValue 第一个输入的值（如果是集合时间，则为日期，如果是预订午餐时间则为预订午餐时间，如果是通知时间则为通知时间）
	 * @param secondValue 第二个输入的值（仅用于集合时间，为集合的时间，其他模式下不使用）
	 * @param progressDialog 进度对话框
	 * @param showProgressDialog 是否显示进度对话框
	 * @param operationListener 操作监听器
	 * */
	public void updateTeamDate(final Context context,final String teamId,final TeamDateMode dateModel,final String firstValue,final String secondValue,final ProgressDialog progressDialog,final boolean showProgressDialog,final OperationListener operationListener){
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					TeamData teamData = dbUtils.findFirst(Selector.from(
							TeamData.class).where("teamId", "=", teamId));
					if (dateModel.equals(TeamDateMode.NOTIFICATION_DATE)) {
						teamData.setNotificationDate(firstValue);
					} else if (dateModel.equals(TeamDateMode.ROLL_CALL_DATE)) {
						teamData.setRollCallDate(firstValue);
						teamData.setRollCallTime(secondValue);
					} else if (dateModel.equals(TeamDateMode.ORDER_LUNCH_DATE)) {
						teamData.setOrderLunchTime(firstValue);
					}
					dbUtils.update(teamData);
					return true;
				} catch (DbException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				// Called only when the date was stored.
				if (result) {
					operationListener.OperationSuccess();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				// This flag only controls showing; onPostExecute dismisses the dialog in either
				// case.
				if (showProgressDialog) {
					DialogUtils.showProgressDialog(progressDialog);
				}
				super.onPreExecute();
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * 更新团次状态
	 * @param context 上下文实例
	 * @param teamId 团次数据表ID
	 * @param teamStatusMode 团次状态
	 * @param progressDialog 进度对话框
	 * @param showProgressDialog 是否显示进度对话框
	 * @param operationListener 操作监听器
	 * */
	public void updateTeamData(final Context context,final String teamId,final TeamStatusMode teamStatusMode,final ProgressDialog progressDialog,final boolean showProgressDialog,final OperationListener operationListener){
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					TeamData teamData = dbUtils.findFirst(Selector.from(
							TeamData.class).where("teamId", "=", teamId));
					// For example, GROUPING stores "1", which is what the upload sends as status
					// for that team.
					if (teamStatusMode.equals(TeamStatusMode.WAIT_GROUP)) {
						teamData.setStatus("0");
					} else if (teamStatusMode
							.equals(TeamStatusMode.GROUPING)) {
						teamData.setStatus("1");
					} else if (teamStatusMode
							.equals(TeamStatusMode.END_GROUP)) {
						teamData.setStatus("2");
					}
					dbUtils.update(teamData);
					return true;
				} catch (DbException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// As in updateTeamDate, the dialog is always dismissed and success is reported only
				// when the status was stored.
				DialogUtils.DismissProgressDialog(progressDialog);
				if (result) {
					operationListener.OperationSuccess();
				}
			}

			@Override
			protected void onPreExecute() {
				if (showProgressDialog) {
					DialogUtils.showProgressDialog(progressDialog);
				}
				super.onPreExecute();
			}
		};
		asyncTask.execute();
	}
	
}
