/*
 * Reads and updates a team's bookkeeping statistics row, either its total cost or its total
 * profit, in the local xUtils database. Each method runs its database work in doInBackground, off
 * the UI thread. Before that, onPreExecute shows the caller's progress dialog if asked to.
 * Afterwards, on the UI thread, the dialog is dismissed and the listener is called.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.inter.OnQueryBookKeepingStatisticsInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.DialogUtils;

public class BookKeepingStatisticsTask {
	
	/**
	 * Chooses which field updateBookKeepingStatistics overwrites with the given text.
	 */
	public enum UpdateMode{TOTAL_COST,TOTAL_PROFIT}
	
	public void updateBookKeepingStatistics(final Context context, final String teamId, final UpdateMode updateMode, final String updateText, final ProgressDialog progressDialog, final boolean isShowProgressDialog, final OperationListener operationListener){
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// Only the first row matching the team id is read and changed.
					BookKeepingStatisticsData bookKeepingStatisticsData = dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class).where("teamId", "=", teamId));
					if (updateMode.equals(UpdateMode.TOTAL_COST)) {
						bookKeepingStatisticsData.setTotalCost(updateText);
					}else if (updateMode.equals(UpdateMode.TOTAL_PROFIT)) {
						bookKeepingStatisticsData.setTotalProfit(updateText);
					}
					// Writes the whole object back, so both totals are saved as they now stand.
					dbUtils.update(bookKeepingStatisticsData);
					return true;
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Reached only after a DbException; onPostExecute then skips the listener but
				// still dismisses the dialog.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				if (result) {
					operationListener.OperationSuccess();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				if (isShowProgressDialog) {
					DialogUtils.showProgressDialog(progressDialog);
				}
				super.onPreExecute();
			}
			
		}.execute();
	}
	
	public void queryBookKeepingStatistics(final Context context, final String teamId, final ProgressDialog progressDialog, final boolean isShowProgressDialog, final OnQueryBookKeepingStatisticsInfoListener onQueryBookKeepingStatisticsInfoListener){
		new AsyncTask<Void, Void, BookKeepingStatisticsData>() {

			@Override
			protected BookKeepingStatisticsData doInBackground(Void... params) {
				BookKeepingStatisticsData bookKeepingStatisticsData = null;
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// The result stays null when no row matches or the query fails, and the
					// listener receives that null in both cases.
					bookKeepingStatisticsData = dbUtils.findFirst(Selector.from(BookKeepingStatisticsData.class).where("teamId", "=", teamId));
				} catch (DbException e) {
					e.printStackTrace();
				}
				return bookKeepingStatisticsData;
			}
			
			@Override
			protected void onPostExecute(BookKeepingStatisticsData result) {
				// Dismissed whether or not it was shown in onPreExecute.
				DialogUtils.DismissProgressDialog(progressDialog);
				onQueryBookKeepingStatisticsInfoListener.OnQueryBookKeepingStatisticsInfoSuccess(result);
				super.onPostExecute(result);
			}
			
			@Override
			protected void onPreExecute() {
				if (isShowProgressDialog) {
					DialogUtils.showProgressDialog(progressDialog);
				}
				super.onPreExecute();
			}
			
		}.execute();
	}
	
}
