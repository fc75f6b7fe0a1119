/*
 * Keeps a team's bookkeeping items, each a name with a cost, in the local database. It can list
 * them, rewrite every cost from form input and return the new total, or add an item unless one
 * with the same name exists. Each operation runs in doInBackground, off the UI thread, with an
 * optional progress dialog around it. On the UI thread, the result reaches the given listener or a
 * toast.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.inter.OnQueryBookKeepingInfoListener;
import cn.prilatec.tourguide.inter.OnUpdateBookKeepingListener;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class BookKeepingTask {
	
	public void queryBookKeepingInfo(final Context context, final String teamId, final ProgressDialog progressDialog, final boolean isShowProgressDialog, final OnQueryBookKeepingInfoListener onQueryBookKeepingInfoListener){
		new AsyncTask<Void, Void, List<BookKeepingData>>() {

			@Override
			protected List<BookKeepingData> doInBackground(Void... params) {
				List<BookKeepingData> bookKeepingDatas = null;
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// On a DbException the list stays null, and the listener receives null.
					bookKeepingDatas = dbUtils.findAll(Selector.from(BookKeepingData.class).where("teamId", "=", teamId));
				} catch (DbException e) {
					e.printStackTrace();
				}
				return bookKeepingDatas;
			}
			
			@Override
			protected void onPostExecute(List<BookKeepingData> result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				onQueryBookKeepingInfoListener.OnQueryBookKeepingInfo(result);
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
	
	public void updateAllBookKeeping(final Context context, final String teamId, final List<Map<String, Object>> itemCosts, final ProgressDialog progressDialog, final boolean isShowProgressDialog, final OnUpdateBookKeepingListener onUpdateBookKeepingListener){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// Rows and inputs are paired by position: the i-th row gets the i-th map's
					// "list_item_inputvalue". itemCosts must follow the same order as this query
					// and be at least as long. If it is shorter, the index error is caught and the
					// result is null.
					List<BookKeepingData> bookKeepingDatas = dbUtils.findAll(Selector.from(BookKeepingData.class).where("teamId", "=", teamId));
					for (int i = 0; i < bookKeepingDatas.size(); i++) {
						BookKeepingData bookKeepingData = bookKeepingDatas.get(i);
						bookKeepingData.setItemCost(itemCosts.get(i).get("list_item_inputvalue").toString());
						dbUtils.update(bookKeepingData);
					}
					
					// The total runs over every input, not only the matched rows, and empty
					// entries are skipped. Example: "12.5", "" and "7" give 19.5.
					float totalCost = 0;
					for (int i = 0; i < itemCosts.size(); i++) {
						String cost = itemCosts.get(i).get("list_item_inputvalue").toString();
						if (!StringUtils.isEmpty(cost)) {
							totalCost += Float.parseFloat(cost);
						}
					}
					// Formatted by String.valueOf(float), so a total of 20 is reported as "20.0".
					return String.valueOf(totalCost);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				// A null result means the update failed (a database error, or a cost such as "."
				// that is no number); nothing is reported then.
				if (result != null) {
					onUpdateBookKeepingListener.OnUpdateBookKeepingSuccess(result);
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
	
	public void addBookKeepingItem(final Context context, final String teamId, final String itemName, final String itemCost, final ProgressDialog progressDialog, final boolean isShowProgressDialog, final OperationListener operationListener){
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String resultCode = null;
				try {
					DbUtils dbUtils = DbUtils.create(context);
					// An item counts as a duplicate when both the team id and the item name match.
					BookKeepingData bookKeepingData = dbUtils.findFirst(Selector.from(BookKeepingData.class).where("teamId", "=", teamId).and("itemName", "=", itemName));
					if (bookKeepingData == null) {
						// saveBindingId inserts the row and also sets the generated id on the new
						// object.
						dbUtils.saveBindingId(new BookKeepingData(teamId,itemName,itemCost));
						// "1" means added and "0" means already present; null, after a
						// DbException, gives neither a toast nor a callback.
						resultCode = "1";
					}else {
						resultCode = "0";
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				return resultCode;
			}
			
			@Override
			protected void onPostExecute(String result) {
				DialogUtils.DismissProgressDialog(progressDialog);
				if ("1".equals(result)) {
					CommonTools.DisplayToast(context, "添加成功！");
					operationListener.OperationSuccess();
				}else if ("0".equals(result)) {
					CommonTools.DisplayToast(context, "该项目已存在！");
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
	
}
