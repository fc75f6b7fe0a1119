/*
 * Posts the given parameters to the team-and-tourist endpoint and, when the reply's flag is "1",
 * merges the returned groups and tourists into the local database. Groups whose server id is
 * already stored locally are skipped, and so are the tourists of those groups. Each new group gets
 * a local team id counting up from the current maximum, and is seeded with six bookkeeping items
 * and one statistics row. Tourists are then linked to those local team ids through relation rows,
 * saved with default lunch and room rows, and each team's tourist count is rewritten. The instance
 * lists are rebuilt on every non-empty reply, and the listener is told only of success.
 */
package cn.prilatec.tourguide.engine;

import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnGetServerTeamTouristInfoListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.JSONUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerTeamInfoTask {
	
	/**
	 * Working lists of groups, tourists and group-tourist relations that are new to this device;
	 * the later loops read and update these same objects in place.
	 */
	private List<TeamData> teamDatas;
	private List<TouristData> touristDatas;
	private List<TeamTouristData> teamTouristDatas;
	
	/**
	 * Created once per non-empty reply; teamId2 carries the team id found for the current tourist
	 * through the steps of the save loop.
	 */
	private DbUtils dbUtils;
	private String teamId2;
	public HttpHandler<String> getServerTeamAndTouristInfoTask(final Context context,
			RequestParams params,
			final OnGetServerTeamTouristInfoListener onGetServerTeamTouristInfoListener) {

		// A fresh HttpUtils per call: cache expiry is 3000 ms (1000 * 3) and the request timeout
		// is 20000 ms, i.e. 20 seconds.
		HttpUtils httpUtils = new HttpUtils();
		//添加缓存
		httpUtils.configCurrentHttpCacheExpiry(1000 * 3);
		//设置请求超时时间
		httpUtils.configTimeout(20000);
		
		HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.GET_SERVER_TEAM_TOURIST_INFO_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty body shows a retry toast, while a non-empty body that does not
						// start with "{" is ignored without any message.
						if (!StringUtils.isEmpty(responseInfo.result)) {
							teamDatas = new ArrayList<TeamData>();
							touristDatas = new ArrayList<TouristData>();
							teamTouristDatas = new ArrayList<TeamTouristData>();
							dbUtils = DbUtils.create(context);
							LogUtils.i("获取服务器团次游客信息返回值:"+responseInfo.result);
							if(responseInfo.result.startsWith("{")){
								// Only flag "1" counts as success; a missing flag reads as "" and
								// falls to the failure toast at the end.
								if (JSONUtils.getString(responseInfo.result, "flag", "").equals("1")) {
									CommonTools.DisplayToast(context, JSONUtils.getString(responseInfo.result, 
											"content", "获取成功"));
									//团次信息数组
									JSONArray groupsJsonArray = 
											JSONUtils.getJSONArray(responseInfo.result, "groups", new JSONArray());
									//游客信息数组
									JSONArray touristsJsonArray = 
											JSONUtils.getJSONArray(responseInfo.result, "tourists", new JSONArray());
									LogUtils.i("查询本地，构建teamId，查询serverId");
									String teamId = "";
									List<String> localServerIds = new ArrayList<String>();
									// Next local team id is the largest numeric teamId plus one,
									// e.g. stored ids 1, 2 and 5 give "6", and an empty table
									// gives "1"; the same pass collects stored server ids for the
									// duplicate checks below.
									try {
										// 获取本地所有团次数据
										List<TeamData> localTeamDatas = dbUtils.findAll(TeamData.class);
										if (!ListUtils.isEmpty(localTeamDatas)) {
											List<Integer> list = new ArrayList<Integer>();
											for (int j = 0; j < localTeamDatas.size(); j++) {
												list.add(Integer.parseInt(localTeamDatas.get(j).getTeamId()));
												localServerIds.add(localTeamDatas.get(j).getServerId());
											}
											int maxId = Collections.max(list);
											teamId = (maxId + 1) + "";
										}else{
											teamId = "1";
											
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									LogUtils.i("解析团次数组");
									// Any group missing one of the read keys throws JSONException
									// and only that group is dropped; the rest are still parsed.
									for (int i = 0; i < groupsJsonArray.length(); i++) {
										Boolean isExit = false;
										try {
											JSONObject groupsJsonObject = ((JSONObject)groupsJsonArray.get(i));
											String id = groupsJsonObject.getString("id");
											String name = groupsJsonObject.getString("name");
											String setoff_date = groupsJsonObject.getString("setoff_date");
											String setoff_time = groupsJsonObject.getString("setoff_time");
											String gather_location = groupsJsonObject.getString("gather_location");
											String status = groupsJsonObject.getString("status");
											String account_id = groupsJsonObject.getString("account_id");
											String car_number = groupsJsonObject.getString("car_number");
											String driver_phone = groupsJsonObject.getString("driver_phone");
											TeamData teamData = new TeamData();
											teamData.setServerId(id);
											teamData.setRoadName(name);
											teamData.setStartDate(setoff_date);
											teamData.setGatherTime(setoff_time);
											teamData.setGatherLocation(gather_location);
											teamData.setStatus(status);
											teamData.setAccountId(account_id);
											teamData.setCarNumber(car_number);
											teamData.setDriverPhone(driver_phone);
											//查询数据库中的团次信息id是否一致
											if (localServerIds.size() > 0) {
												for (int j = 0; j < localServerIds.size(); j++) {
													if (id.equals(localServerIds.get(j))) {// 如果id串中包含服务端id，表明服务端信息已存储
														isExit = true;
														break;
													}
												}
												if (!isExit) {
													teamDatas.add(teamData);//存储的时候数组也就解析完成了
												}
											}else{
												teamDatas.add(teamData);//存储的时候数组也就解析完成了
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									LogUtils.i("解析团次数组完成"+teamDatas.toString());
									LogUtils.i("团次信息存库");
									// The logged-in user id from preferences (default "0")
									// replaces the account_id read from the server for every new
									// team.
									String accountId = PreferenceHelper.readString(context, 
											Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "0");
									for (int i = 0; i < teamDatas.size(); i++) {
										TeamData teamData = teamDatas.get(i);
										// New teams get consecutive ids from the base, e.g. base
										// "6" and three new groups give 6, 7 and 8.
										teamData.setTeamId((Integer.parseInt(teamId)+i)+"");
										teamData.setAccountId(accountId);
										teamData.setTouristCount("0");
										teamData.setCreateTeamDate(SystemUtils.getDataTime("MM-dd"));
										//初始化其余字段
										teamData.setNotificationDate("");
										teamData.setRollCallDate("");
										teamData.setRollCallTime("");
										teamData.setOrderLunchTime("");
										try {
											// saveBindingId stores the row and binds the generated
											// key back onto the object; a DbException skips the
											// remaining seed rows of that team only.
											dbUtils.saveBindingId(teamData);
											// One empty bookkeeping entry per item name, six in
											// all, plus one empty statistics row for the team.
											String[] itemNames = {"交通费","停车费","景点费","住宿费","礼物费","其他"};
											for (int j = 0; j < 6; j++) {
												BookKeepingData bookKeepingData = 
														new BookKeepingData(teamData.getTeamId(),itemNames[j],"");
												dbUtils.saveBindingId(bookKeepingData);
											}
											BookKeepingStatisticsData bookKeepingStatisticsData = 
													new BookKeepingStatisticsData(teamData.getTeamId(),"","");
											dbUtils.saveBindingId(bookKeepingStatisticsData);
											
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									LogUtils.i("团次信息存库完成"+teamDatas.toString());
									LogUtils.i("解析游客数组");
									// Each tourist becomes a tourist row plus a relation row that
									// at first holds only the server group id.
									for (int i = 0; i < touristsJsonArray.length(); i++) {
										Boolean isExit = false;
										try {
											JSONObject touristJsonObject =
													((JSONObject)touristsJsonArray.get(i));
											//这里存入游客建立游客团次关系
											
											String group_id = touristJsonObject.getString("group_id");
											String tourist_id = touristJsonObject.getString("tourist_id");
											String is_leader = touristJsonObject.getString("is_leader");
											String name = touristJsonObject.getString("name");
											String phone = touristJsonObject.getString("phone");
											String gender = touristJsonObject.getString("gender");
											String ID_number = touristJsonObject.getString("ID_number");
											String memo = touristJsonObject.getString("memo");
											
											TouristData touristData = new TouristData();
											touristData.setTouristId(tourist_id);
											touristData.setName(name);
											touristData.setPhone(phone);
											touristData.setGender(gender);
											touristData.setIDNumber(ID_number);
											touristData.setRemark(memo);
											//初始化其余字段
											touristData.setIsNotification(false);
											touristData.setArriveStatus("0");
											
											//根据is_leader设置是否为组长
											TeamTouristData teamTouristData = new TeamTouristData();
											teamTouristData.setTouristId(tourist_id);
											// An is_leader value other than "0" or "1" leaves the
											// leader flag at its default.
											if (is_leader.equals("0")) {
												teamTouristData.setLeader(false);
											}else if (is_leader.equals("1")) {
												teamTouristData.setLeader(true);
											}
											//这里查询服务端serverId用作概念团次中游客与对应团次关联
											teamTouristData.setServerId(group_id);
											
											//查询数据库中的团次信息id是否一致
											if (localServerIds.size() > 0) {
												for (int j = 0; j < localServerIds.size(); j++) {
													if (group_id.equals(localServerIds.get(j))) {
														//如果id串中包含服务端id，表明服务端信息已存储
														isExit = true;
														break;
													}
												}
												if (!isExit) {
													touristDatas.add(touristData);//存储的时候数组也就解析完成了
													teamTouristDatas.add(teamTouristData);
												}
											}else{
												touristDatas.add(touristData);
												teamTouristDatas.add(teamTouristData);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									LogUtils.i("解析游客数组完成"+touristDatas.toString());
									LogUtils.i("解析团次游客关联信息完成"+teamTouristDatas.toString());
									//使用serverId来解析改变团次游客集合中的值
									LogUtils.i("更新团次游客数据集合中的teamId");
									// Each relation row starts out holding only the server group
									// id. Here it takes the local teamId of the new team with that
									// serverId. A row whose group is not in this batch keeps no
									// teamId, and its tourist is not saved below.
									for (int i = 0; i < teamDatas.size(); i++) {
										String teamId2 = teamDatas.get(i).getTeamId();
										String serverId = teamDatas.get(i).getServerId();
										for (int j = 0; j < teamTouristDatas.size(); j++) {
											if (serverId.equals(teamTouristDatas.get(j).getServerId())) {
												teamTouristDatas.get(j).setTeamId(teamId2);
											}
										}
									}
									LogUtils.i("游客信息存库");
									// For each tourist, the first relation row with the same
									// touristId gives the team id used for all rows saved next.
									for (int i = 0; i < touristDatas.size(); i++) {
										TouristData touristData = touristDatas.get(i);
										String touristId = touristData.getTouristId();
										try {
											//--------查找游客所属团次--------
											for (int j = 0; j < teamTouristDatas.size(); j++) {
												TeamTouristData teamTouristData= 
														teamTouristDatas.get(j);
												if (touristId.equals(teamTouristData.getTouristId())) {
													teamId2 = teamTouristData.getTeamId();
													break;
												}
												teamId2 = "";
											}
											if (teamId2 == null) {
												continue;
											}
											
											//再存入游客信息
											dbUtils.saveBindingId(touristData);
											
											//再存入游客团次一一对应关系
											TeamTouristData teamTouristData= teamTouristDatas.get(i);
											dbUtils.saveBindingId(teamTouristData);
											
											//初始化游客用餐
											OrderLunchData orderLunchData = new OrderLunchData(teamId2, touristId, false);
											dbUtils.saveBindingId(orderLunchData);
											
											//初始化游客房间数据
											SpearateRoomData spearateRoomData = 
													new SpearateRoomData(teamId2, touristId, "0","","");
											dbUtils.saveBindingId(spearateRoomData);
											
											//统计该团次中的游客数量并更新到库中
											try {
												List<TeamTouristData> teamTouristDatasTemp = new ArrayList<TeamTouristData>();
												for (int j = 0; j < teamTouristDatas.size(); j++) {
													TeamTouristData teamTouristData2 =
															teamTouristDatas.get(j);
													if (teamId2.equals(teamTouristData2.getTeamId())) {
														teamTouristDatasTemp.add(teamTouristData2);
													}
												}
												for (int j = 0; j < teamDatas.size(); j++) {
													TeamData teamData = teamDatas.get(j);
													if (teamId2.equals(teamData.getTeamId())) {
														teamData.setTouristCount(teamTouristDatasTemp.size()+"");
														dbUtils.update(teamData);
													}
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									
									LogUtils.i("游客信息存库完成"+touristDatas.toString());
									LogUtils.i("团次游客关联信息存库完成"+teamTouristDatas.toString());
									// Called only after all saves on the flag "1" path; none of
									// the other paths reach the listener.
									onGetServerTeamTouristInfoListener.onGetServerTeamTouristInfoSuccess();
								}else{
									// The server's content is shown if present, else a default
									// failure message.
									String content = JSONUtils.getString(responseInfo.result, 
											"content", "获取服务器团次信息失败");
									CommonTools.DisplayToast(context, content);
								}
							}
							
						} else {
							CommonTools.DisplayToast(context, "请求失败，请重试！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("错误信息" + error.getExceptionCode() + ":"
								+ msg);
						// Only exception code 0, treated as a timeout, shows a toast; other codes
						// are only logged.
						switch (error.getExceptionCode()) {
						case 0:
							CommonTools.DisplayToast(context, "请求超时，请重试!");
							break;
						default:
							break;
						}
					}
				});
		return httpHandler;
	}
}
