/*
 * Works on local OrderLunchData rows through xUtils DbUtils, each method running on its own
 * AsyncTask. One query loads all rows for a team; two updates set the ordered flag for one tourist
 * or for a list of tourists. Each task may show the given progress dialog in onPreExecute and does
 * the database work in doInBackground. Back on the UI thread, it dismisses the dialog and reports
 * through a listener. The methods return at once, so callers get results only through the
 * listeners.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnQueryOrderLunchInfoListener;
import cn.prilatec.tourguide.inter.OperationListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.DialogUtils;

import java.util.List;

public class OrderLunchTask {

    /**根据团Id查询订餐详情*/
    public void queryOrderLunchInfoByTeamId(final Context context,final String teamId, final ProgressDialog progressDialog,
                                            final boolean isShowProgressDialod,final OnQueryOrderLunchInfoListener onQueryOrderLunchInfoListener){
        new AsyncTask<Void,Void,List<OrderLunchData>>(){
            @Override
            protected List<OrderLunchData> doInBackground(Void... params) {
            List<OrderLunchData> allInfos=null;
            try {
                DbUtils dbUtils=DbUtils.create(context);
                // Matches every row whose teamId equals the given id. If a DbException is thrown,
                // allInfos stays null and the listener receives null.
                allInfos=dbUtils.findAll(Selector.from(OrderLunchData.class).where("teamId", "=", teamId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            return allInfos;
            }

            @Override
            protected void onPostExecute(List<OrderLunchData> orderLunchDataList) {
                // Dismisses the dialog whether or not onPreExecute showed it.
                DialogUtils.DismissProgressDialog(progressDialog);
                // Called on success and on error alike, so the listener has to handle a null list.
                onQueryOrderLunchInfoListener.OnQueryOrderLunchInfoSuccess(orderLunchDataList);
                super.onPostExecute(orderLunchDataList);
            }

            @Override
            protected void onPreExecute() {
                if(isShowProgressDialod){
                    DialogUtils.showProgressDialog(progressDialog);
                }
                super.onPreExecute();
            }
        }.execute();
    }
    /**根据游客Id修改订餐状态*/
    public void updateOrderStatus(final Context context,final String touristId, final boolean haveOrdered,final ProgressDialog progressDialog,final boolean isShowProgressDialog
            ,final OperationListener operationListener){
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DbUtils dbUtils=DbUtils.create(context);
                    //先根据选中的游客Id查询到本地数据库中相应游客的数据
                    OrderLunchData orderLunchData=dbUtils.findFirst(Selector.from(OrderLunchData.class).where("touristId", "=", touristId));
                    if (orderLunchData == null) {
                        // Returning false here means the listener is not called.
                        return false;// 该游客没有订餐记录
                    }
                    // Changes the loaded object in place; the update below writes it back to the
                    // row.
                    orderLunchData.setOrderLunched(haveOrdered);
                    //修改订餐状态
                    dbUtils.update(orderLunchData);
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Only reached after a DbException.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                DialogUtils.DismissProgressDialog(progressDialog);
                // The listener hears only about success; on failure the dialog is dismissed and
                // nothing else happens.
                if (saved) {
                    operationListener.OperationSuccess();
                }
                super.onPostExecute(saved);
            }

            @Override
            protected void onPreExecute() {
                if(isShowProgressDialog){
                    DialogUtils.showProgressDialog(progressDialog);
                }
                super.onPreExecute();
            }
        }.execute();
    }
    /**将全部修改订餐状态成相同状态*/
    public void updateAllOrderStatus(final Context context,final List<TouristData> touristDatas,final boolean haveOrdered,final ProgressDialog progressDialog, final boolean isShowProgressDialog
            ,final OperationListener operationListener){
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                // Starts true, and any missing row or exception sets it false without stopping the
                // loop. With three tourists where the second has no row, the first and third are
                // still updated, but the result is false and the listener is not called.
                boolean saved = true;
                // One DbUtils instance serves the whole loop. An empty list runs no iterations, so
                // the result stays true and the listener is called.
                DbUtils dbUtils=DbUtils.create(context);
                    //先根据选中的游客Id查询到本地数据库中相应游客的数据
                    for(int i=0;i<touristDatas.size();i++){
                          try {
                              // Each tourist gets its own try block, so a DbException for one
                              // tourist does not skip the others.
                              OrderLunchData orderLunchData=dbUtils.findFirst(Selector.from(OrderLunchData.class).where("touristId", "=", touristDatas.get(i).getTouristId()));
                              if (orderLunchData == null) {
                                  saved = false;// 该游客没有订餐记录
                                  continue;
                              }
                              orderLunchData.setOrderLunched(haveOrdered);

                              //修改订餐状态
                              dbUtils.update(orderLunchData);
                          } catch (DbException e) {
                              e.printStackTrace();
                              saved = false;
                          }
                    }
                return saved;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                DialogUtils.DismissProgressDialog(progressDialog);
                // The listener fires only if every tourist in the list had a row and was updated.
                if (saved) {
                    operationListener.OperationSuccess();
                }
                super.onPostExecute(saved);
            }

            @Override
            protected void onPreExecute() {
                if(isShowProgressDialog){
                    DialogUtils.showProgressDialog(progressDialog);
                }
                super.onPreExecute();
            }
        }.execute();
    }
}
