/*
 * Uploads locally stored teams and then their tourists to a server in two chained POST requests,
 * and records the server's acknowledgements back in the local database. creatTeamDataJson
 * serialises the current account's teams whose serverId is still "0", and sendTeamDataToService
 * posts the given params. When the team reply has flag "1", each returned group_id/server_id pair
 * is written into the matching TeamData row. Only after that is creatTouristDataJson run, so each
 * tourist carries its team's new server ID, and sendTouristDataToService posts them. The tourist
 * reply lists link-row ids, which are then marked sent with serverId "1".
 */
package cn.prilatec.tourguide.engine;

import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.ServerIdData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDataToServiceTask {

	/**
	 * Server ID mappings parsed from team replies; the list is only appended to, so on a reused
	 * instance the update loop also revisits entries from earlier replies.
	 */
	private List<ServerIdData> serverIdDatas = new ArrayList<>();
	
	public HttpHandler<String> sendTeamDataToService(final Context context,RequestParams params){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SEND_GROUPS_DATA_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("请求返回值：" + responseInfo.result);
				// Only a non-empty body starting with "{" is parsed as a JSON object; any other
				// body ends handling without logging a failure.
				if (!StringUtils.isEmpty(responseInfo.result)
						&& responseInfo.result.startsWith("{")) {
					String flag = JSONUtils.getString(responseInfo.result,
							"flag", "");
					// A missing flag defaults to "", so only an explicit "1" continues.
					if (flag.equals("1")) {
						JSONArray groupJsonArray = JSONUtils.getJSONArray(
								responseInfo.result, "group", new JSONArray());
						if (groupJsonArray.length() > 0) {
							ObjectMapper objectMapper = new ObjectMapper();
							for (int i = 0; i < groupJsonArray.length(); i++) {
								try {
									// Each group element is turned back into text and bound to
									// ServerIdData by Jackson; an element that fails to bind is
									// logged and skipped while the rest continue.
									ServerIdData serverIdData = objectMapper
											.readValue(
													((JSONObject) groupJsonArray
															.get(i)).toString(),
													ServerIdData.class);
									serverIdDatas.add(serverIdData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							LogUtils.i("serverIdDatas数据："
									+ serverIdDatas.toString());
							DbUtils dbUtils = DbUtils.create(context);
							// 更新团次的服务器ID
							for (ServerIdData serverIdData : serverIdDatas) {
								// group_id echoes the local teamId that creatTeamDataJson sent,
								// which is why it is matched against TeamData.teamId.
								String teamId = serverIdData.getGroup_id();
								try {
									// If no local team has this group_id, findFirst yields null;
									// the setter's exception is caught and the group is skipped.
									TeamData teamData = dbUtils.findFirst(Selector.from(TeamData.class).where("teamId", "=", teamId));
									teamData.setServerId(serverIdData.getServer_id());
									dbUtils.update(teamData);
									LogUtils.i("插入服务器ID完成");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Must run after the server IDs are stored, because
							// creatTouristDataJson reads TeamData.getServerId for each tourist's
							// group_id; built earlier, it would send the unsent marker "0".
							String touristJsonData = creatTouristDataJson(context);
							JSONArray touristJsonArray = null;
							try {
								// creatTouristDataJson returns null on failure and "[]" when
								// nothing is unsent; both cases leave no tourist request sent.
								if(!StringUtils.isEmpty(touristJsonData)){
									touristJsonArray = new JSONArray(touristJsonData);	
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (touristJsonArray != null
									&& touristJsonArray.length() > 0) {
								RequestParams touristDataParams = new RequestParams();
								// The JSON text itself, not the parsed array, goes out as the
								// "tourists" body parameter.
								touristDataParams.addBodyParameter("tourists",touristJsonData);
								sendTouristDataToService(context, touristDataParams);
								LogUtils.i("发送游客数据");
							}
							LogUtils.i("创建的游客Json数据：" + touristJsonData);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("请求失败返回错误：" + error.getExceptionCode() + msg);
			}
		});
		return null;
	}

	public HttpHandler<String> sendTouristDataToService(final Context context,RequestParams params){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SEND_TOURISTS_DATA_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("请求返回值：" + responseInfo.result);
				if(responseInfo.result.startsWith("{")){
					String flag =JSONUtils.getString(responseInfo.result, "flag", "");
					if(flag.equals("1")){
						// Each element is a group_tourist_id that creatTouristDataJson wrote from
						// a TeamTouristData primary key.
						JSONArray touristsJsonArray = JSONUtils.getJSONArray(responseInfo.result, "tourists", new JSONArray());
						if(touristsJsonArray.length() > 0){
							DbUtils dbUtils = DbUtils.create(context);
							for(int i = 0;i < touristsJsonArray.length();i++){
								try {
									// The id string is converted to a long key for findById; an id
									// with no row or no valid number throws, is logged, and the
									// loop moves to the next one.
									TeamTouristData teamTouristData = dbUtils.findById(TeamTouristData.class, StringUtils.toLong(touristsJsonArray.getString(i)));
									// "1" takes the row out of the serverId "0" filter in
									// creatTouristDataJson, so it is not uploaded again.
									teamTouristData.setServerId("1");
									dbUtils.update(teamTouristData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}	
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("请求失败返回错误：" + error.getExceptionCode() + msg);
			}
		});
		return null;
	}
	
	/**
	 * Builds a JSON array text of the current account's teams not yet known to the server, with
	 * eight string fields per team. The account comes from the stored user id, defaulting to "0".
	 * Example: three teams for the account, one with serverId "0", yield an array of one object;
	 * none unsent yields "[]". Any exception returns null.
	 */
	public String creatTeamDataJson(Context context) {
		JsonFactory jsonFactory = new JsonFactory();
		OutputStream out = new ByteArrayOutputStream();
		try {
			JsonGenerator jsonGenerator = jsonFactory.createGenerator(out,
					JsonEncoding.UTF8);
			DbUtils dbUtils = DbUtils.create(context);
			List<TeamData> teamDatas = dbUtils.findAll(Selector.from(
					TeamData.class).where(
					"accountId",
					"=",
					PreferenceHelper.readString(context,
							Constants.SHARED_PREFERENCE_NAME,
							PreferenceConstants.USER_ID, "0")));
			List<TeamData> teamDatasList = new ArrayList<TeamData>();
			for (TeamData teamData : teamDatas) {
				// "0" marks a team that has not received a server ID yet; sendTeamDataToService
				// replaces it.
				if (teamData.getServerId().equals("0")) {
					teamDatasList.add(teamData);
				}
			}
			jsonGenerator.writeStartArray();
			if (teamDatasList != null && teamDatasList.size() > 0) {
				for (TeamData teamData : teamDatasList) {
					jsonGenerator.writeStartObject();
					jsonGenerator.writeStringField("group_id",
							teamData.getTeamId());
					jsonGenerator.writeStringField("name",
							teamData.getRoadName());
					jsonGenerator.writeStringField("setoff_date",
							teamData.getStartDate());
					jsonGenerator.writeStringField("setoff_time",
							teamData.getGatherTime());
					jsonGenerator.writeStringField("gather_location",
							teamData.getGatherLocation());
					jsonGenerator.writeStringField("status",
							teamData.getStatus());
					jsonGenerator.writeStringField("car_number",
							teamData.getCarNumber());
					jsonGenerator.writeStringField("driver_phone",
							teamData.getDriverPhone());
					jsonGenerator.writeEndObject();
				}
			}
			jsonGenerator.writeEndArray();
			// Closing flushes the generator's buffered output into out, so it has to come before
			// out is read.
			jsonGenerator.close();
			LogUtils.i("创建的团次Json数据：" + out.toString());
			return out.toString();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Builds a JSON array text of every TeamTouristData link still marked serverId "0", across all
	 * teams, joining each to its TouristData and TeamData rows. A missing tourist or team row
	 * throws inside the loop, and the whole method then returns null rather than a partial array.
	 */
	public String creatTouristDataJson(Context context){
		try {
			DbUtils dbUtils = DbUtils.create(context);
			List<TeamTouristData> unsentTeamTouristDatas = new ArrayList<TeamTouristData>();
			List<TeamTouristData> teamTouristDatas = dbUtils.findAll(TeamTouristData.class);
			if(!ListUtils.isEmpty(teamTouristDatas)){
				for(TeamTouristData teamTouristData : teamTouristDatas){
					if(teamTouristData.getServerId().equals("0")){
						unsentTeamTouristDatas.add(teamTouristData);
					}
				}
			}
			JsonFactory jsonFactory = new JsonFactory();
			OutputStream out = new ByteArrayOutputStream();
			JsonGenerator jsonGenerator = jsonFactory.createGenerator(out,JsonEncoding.UTF8);
			jsonGenerator.writeStartArray();
			if(!ListUtils.isEmpty(unsentTeamTouristDatas)){
				for(TeamTouristData data : unsentTeamTouristDatas){
					String touristId=data.getTouristId();
					String teamId = data.getTeamId();
					TouristData touristData = dbUtils.findFirst(Selector.from(TouristData.class).where("touristId", "=", touristId));
					TeamData teamData = dbUtils.findFirst(Selector.from(TeamData.class).where("teamId", "=", teamId));
					jsonGenerator.writeStartObject();  
					jsonGenerator.writeStringField("name", touristData.getName());
					jsonGenerator.writeStringField("phone", touristData.getPhone());
					jsonGenerator.writeStringField("gender", touristData.getGender());
					// An empty ID number is written as "" for every row.
					if(StringUtils.isEmpty(touristData.getIDNumber())){
						jsonGenerator.writeStringField("ID_number","");	
					}else {
						jsonGenerator.writeStringField("ID_number", touristData.getIDNumber());	
					}
					jsonGenerator.writeStringField("memo", touristData.getRemark());
					// is_leader is the one field written as a JSON boolean; all others are
					// strings.
					jsonGenerator.writeBooleanField("is_leader", data.isLeader());
					// The link row's primary key, sent as text, is what the server echoes back for
					// sendTouristDataToService to mark.
					jsonGenerator.writeStringField("group_tourist_id", data.getId() + "");
					// The team's server ID, not its local teamId, so its value depends on
					// sendTeamDataToService having stored the IDs first.
					jsonGenerator.writeStringField("group_id", teamData.getServerId());
					jsonGenerator.writeEndObject(); //for的内部循环的对象结束
				}
			}
			jsonGenerator.writeEndArray(); //加入记录数组结束标志
			jsonGenerator.close(); 
			LogUtils.i("创建的游客Json数据：" + out.toString());
			return out.toString();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Posts a team-status update; the reply is logged and an object-shaped reply triggers no
	 * further action.
	 */
	public HttpHandler<String> updateServerTeamStatus(Context context,RequestParams params){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.UPDATE_TEAM_STATUS, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("更新服务器状态返回值：" + responseInfo.result);
				if (responseInfo.result.startsWith("{")) {
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("请求失败返回错误：" + error.getExceptionCode() + msg);
			}
		});
		return null;
	}
}
