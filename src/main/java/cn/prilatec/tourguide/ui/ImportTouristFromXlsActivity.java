/*
 * Lets the user pick spreadsheet files, keeps their names and paths in a local table, and turns a
 * parsed sheet's rows into tourist records tied to the current team. onCreate reads teamId and
 * killActivityCount from the intent, then initData loads the stored files. On first load initData
 * builds the XlsAdapter and calls initView, which registers the parse listener and the long-press
 * delete. Rows delivered to the listener are checked against the team's stored phones and, if none
 * repeat, saved with their team, lunch and room link rows. The finish and system back paths push
 * pending data to the server.
 */
package cn.prilatec.tourguide.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.adapter.TouristListAdapter;
import cn.prilatec.tourguide.adapter.XlsAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;
import cn.prilatec.tourguide.engine.TeamTouristTask;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.entity.XlsData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.inter.OnParseXLSListener;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.inter.OnUpdateTouristListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.FunctionUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ImportTouristFromXlsActivity extends BaseActivity {

	/**
	 * REQUEST_CODE tags the file-chooser request so onActivityResult can pick out its reply;
	 * RESULT_CODE is what this screen hands back through setResult when it closes.
	 */
	private static final int REQUEST_CODE = 10;
	private static final int RESULT_CODE = 10;

	@ViewInject(R.id.lv_xls)
	private ListView lv_xls;
	@ViewInject(R.id.lv_tourist)
	private ListView lv_tourist;

	private XlsAdapter xlsAdapter;
	private TouristListAdapter touristListAdapter;

	/**
	 * Team that imported tourists are linked to; it stays null when the intent carries no extras,
	 * and is then used as-is in every query and link row.
	 */
	private String teamId;

	/**
	 * How many activities the finish button removes from the AppManager stack; 0 when absent, so
	 * finish then removes none.
	 */
	private int killActivityCount;

	/**
	 * Set when any imported phone equals the phone of a tourist already in the team; it is shared
	 * between the parse callback's checking and saving steps.
	 */
	private Boolean isExit = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourist_from_xls);
		ViewUtils.inject(this);

		// Without extras both fields keep their defaults: teamId null and killActivityCount 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			teamId = bundle.getString("teamId");
			killActivityCount = bundle.getInt("killActivityCount");
		}

		// initData runs before initView because initView does nothing until initData has created
		// xlsAdapter.
		initData();
	}


	@Override
	protected void initView() {
		// initData calls this only when it first creates the adapter, so the listeners are
		// registered once even though initData runs again after each new file.
		if (xlsAdapter != null) {

			xlsAdapter.setOnParseXLSListener(new OnParseXLSListener() {

				@Override
				public void onParseXLSSuccess(List<Object> list) {

					// Cleared so a duplicate found in an earlier parse does not block this one.
					isExit = false;
					DbUtils db = DbUtils.create(context);
					List<TouristData> touristDatas = new ArrayList<TouristData>();
					// Index 0 of the parsed list is skipped; each later element is one row, given
					// as a list of cell objects.
					for (int i = 1; i < list.size(); i++) {
						TouristData touristData = new TouristData();
						try {
							// The id is the highest stored tourist id plus the row index, e.g. a
							// highest id 9 and row 3 give id "12". The table is re-read for every
							// row, but nothing is saved inside this loop, so the highest id is the
							// same throughout.
							List<TouristData> storedTourists = db
									.findAll(TouristData.class);
							// Each stored touristId must parse as an int. With no stored list the
							// ids are just the row indexes, so row 1 gets "1".
							if (storedTourists != null) {
								int maxId = 0;
								for (TouristData stored : storedTourists) {
									maxId = Math.max(maxId, Integer.parseInt(stored.getTouristId()));
								}
								touristData.setTouristId(String.valueOf(maxId + i));
							} else {
								touristData.setTouristId(String.valueOf(0 + i));
							}
							// New tourists start as not notified, with arrive status "0".
							touristData.setIsNotification(false);
							touristData.setArriveStatus("0");
						} catch (DbException e) {
							e.printStackTrace();
						}
						List<Object> row = (List<Object>) list.get(i);
						// Column 0 is ignored; columns 1 to 5 fill name, gender, phone, ID number
						// and remark, and any further columns are dropped.
						for (int j = 0; j < row.size(); j++) {
							Object object = row.get(j);
							// Null cells become "" so the equals checks and setters below never
							// get null.
							String cell = object == null ? "" : String.valueOf(object);
							switch (j) {
							case 1:
								touristData.setName(cell);
								break;
							case 2:
								// Gender "女" is stored as "0" and "男" as "1"; any other text
								// leaves gender unset.
								if (cell.equals("女")) {
									touristData.setGender("0");
								} else if (cell.equals("男")) {
									touristData.setGender("1");
								}
								break;
							case 3:
								touristData.setPhone(cell);
								break;
							case 4:
								touristData.setIDNumber(cell);
								break;
							case 5:
								touristData.setRemark(cell);
								break;
							}
						}
						touristDatas.add(touristData);
					}

					try {
						LogUtils.i("执行判断");
						List<TouristData> teamTourists = new ArrayList<TouristData>();
						// The team's tourists are found through the TeamTouristData link rows,
						// then each tourist row is looked up by its touristId.
						List<TeamTouristData> teamTouristDatas = db
								.findAll(Selector
										.from(TeamTouristData.class)
										.where("teamId", "=", teamId));
						if (!ListUtils.isEmpty(teamTouristDatas)) {
							for (int i = 0; i < teamTouristDatas.size(); i++) {
								if (teamTouristDatas != null) {
									TouristData touristData = db
											.findFirst(Selector
													.from(TouristData.class)
													.where("touristId",
															"=",
															teamTouristDatas
																	.get(i)
																	.getTouristId()));
									// findFirst may return null when a link has no tourist row;
									// that null is still added, and the phone loop below skips it.
									teamTourists.add(touristData);

								}
							}
						}

						// Every team tourist is compared with every new row. The break only leaves
						// the inner loop, so the outer loop keeps going after a match; the result
						// is the same either way.
						if (!ListUtils.isEmpty(teamTourists)) {
							for (TouristData t1 : teamTourists) {
								// A tourist with no phone (or no row) matches no one.
								String phone = t1 == null ? null : t1.getPhone();
								for (TouristData t2 : touristDatas) {
									if (!StringUtils.isEmpty(phone) && phone.equals(t2.getPhone())) {
										isExit = true;
										break;
									}

								}
							}
						}
						LogUtils.i("判断完毕");

						// One repeated phone rejects the whole sheet; nothing from it is saved.
						if (!isExit) {
							// The tourists are saved first, then each tourist gets three rows
							// keyed by teamId and touristId: the team link, a lunch order (false)
							// and a room entry ("0", "", "").
							db.saveBindingIdAll(touristDatas);
							for (TouristData tourist : touristDatas) {
								String touristId = tourist.getTouristId();
								TeamTouristData teamTouristData = new TeamTouristData(
										teamId, touristId, false, "0");
								db.saveBindingId(teamTouristData);
								OrderLunchData orderLunch = new OrderLunchData(
										teamId, touristId, false);
								db.saveBindingId(orderLunch);
								SpearateRoomData spearateRoomData = new SpearateRoomData(
										teamId, touristId, "0", "", "");
								db.saveBindingId(spearateRoomData);
							}

							// After saving, the team's link rows are counted and that count is
							// written to the TeamData row as touristCount. For example, 4 links
							// already there plus 3 new ones gives "7".
							new TeamTouristTask().queryTouristAllIdByTeamId(
									context, teamId,
									new OnQueryTouristIdByTeamIdListener() {

										@Override
										public void OnQueryTouristIdByTeamIdSuccess(
												List<TeamTouristData> touristIds) {
											String touristCount = String
													.valueOf(touristIds.size());
											try {
												TeamData teamData = db
														.findFirst(Selector
																.from(TeamData.class)
																.where("teamId",
																		"=",
																		teamId));
												teamData.setTouristCount(touristCount);
												db.update(teamData);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									});

							// The lower list shows only the tourists from this sheet, not the
							// whole team.
							touristListAdapter = new TouristListAdapter(
									context, touristDatas);
							lv_tourist.setAdapter(touristListAdapter);
						} else {
							ToastUtils.show(context, "发现重复手机号，请勿重复解析添加！");
						}

					} catch (DbException e1) {
						e1.printStackTrace();
					}

					LogUtils.i("解析的游客数据集合：" + touristDatas.toString());
				}
			});

			// A long press offers one "删除" item; the adapter deletes that position's data for this
			// team and, on success, refreshes the row at that position.
			lv_tourist
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							Dialog dialog = DialogUtils
									.getAlertDialog(
											ImportTouristFromXlsActivity.this,
											new String[] { "删除" },
											new DialogUtils.OnDialogItemClickListener() {

												@Override
												public void OnDialogItemClick(
														DialogInterface dialog,
														int which) {
													touristListAdapter
															.deleteTouristDbInfo(
																	teamId,
																	position,
																	new OnUpdateTouristListener() {

																		@Override
																		public void OnUpdateTouristSuccess(
																				String touristCount) {
																			touristListAdapter
																					.updateTouristInfo(position);
																		}
																	});
												}
											});
							DialogUtils.showAlertDialog(dialog);
							// Returns false, so the long press is not reported as consumed.
							return false;
						}

					});
		}
	}

	@Override
	protected void initData() {
		try {
			DbUtils db = DbUtils.create(context);
			List<XlsData> xlsDatas = db.findAll(XlsData.class);
			if (!ListUtils.isEmpty(xlsDatas)) {
				if (xlsAdapter != null) {
					xlsAdapter.updateXlsDataInfo(xlsDatas);
				} else {
					xlsAdapter = new XlsAdapter(context, xlsDatas);
					lv_xls.setAdapter(xlsAdapter);
					initView();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.btn_finish, R.id.rl_back, R.id.btn_select_file })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// The top-bar back only sets the result and closes the top activity; unlike the system
			// back key, it sends nothing to the server.
			setResult(RESULT_CODE, new Intent());
			AppManager.getInstance().killTopActivity();
			break;
		case R.id.btn_finish:
			setResult(RESULT_CODE, new Intent());
			// Removes killActivityCount activities from the top of the AppManager stack, then
			// posts ChangeTeamEvent on the default EventBus before sending data.
			for (int i = 0; i < killActivityCount; i++) {
				AppManager.getInstance().killTopActivity();
			}
			EventBus.getDefault().post(new ChangeTeamEvent());
			sendDataToServer();
			break;
		case R.id.btn_select_file:
			FunctionUtils.chooseFileFromSDCard(this, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			String filePath = FunctionUtils.onActivityResultForChooseFileFromSDCard(context, requestCode, resultCode, data);
			if (!StringUtils.isEmpty(filePath)) {
				LogUtils.i("选择的文件路径:" + filePath);
				String[] split = filePath.split("/");
				// The file name is the last path segment, e.g. "/sdcard/docs/team.xls" gives
				// "team.xls".
				String fileName = split[split.length - 1];
				LogUtils.i("选择的文件名称:" + fileName);
				XlsData xlsData = new XlsData(fileName, filePath);
				try {
					DbUtils db = DbUtils.create(context);
					// Files are matched by name only, so a second file with the same name in
					// another folder is not stored.
					XlsData first = db.findFirst(Selector.from(XlsData.class).where("xlsName", "=", fileName));
					if (first == null) {
						db.saveBindingId(xlsData);
						initData();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	//发送数据到服务器
		private void sendDataToServer(){
			// Team data takes priority. If the team JSON array has any entries, it is sent with
			// the user id and tourist data waits; otherwise the tourist JSON is built and sent. A
			// call sends at most one payload, and text that fails to parse as JSON counts as
			// empty.
			String creatTeamDataJsonStr = new SendDataToServiceTask().creatTeamDataJson(context);
			JSONArray creatTeamDataJson = null;
			try {
				if (!StringUtils.isEmpty(creatTeamDataJsonStr)) {
					creatTeamDataJson = new JSONArray(creatTeamDataJsonStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (creatTeamDataJson!=null&&creatTeamDataJson.length()>0) {
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("id",
						PreferenceHelper.readString(context,Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, ""));
				requestParams.addBodyParameter("groups", creatTeamDataJsonStr);
				new SendDataToServiceTask().sendTeamDataToService(context, requestParams);
				LogUtils.i("已执行团次数据发送");
			} else {
				String creatTouristDataJsonStr = new SendDataToServiceTask().creatTouristDataJson(context);
				JSONArray creatTouristDataJson = null;
				try {
					if (!StringUtils.isEmpty(creatTouristDataJsonStr)) {
						creatTouristDataJson = new JSONArray(creatTouristDataJsonStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// When both arrays are empty or unparsable, nothing is sent.
				if (creatTouristDataJson!=null&&creatTouristDataJson.length()>0) {
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("tourists", creatTouristDataJsonStr);
					new SendDataToServiceTask().sendTouristDataToService(context, requestParams);
					LogUtils.i("发送游客数据");
				} 
			}
			
		}

		@Override
		public void onBackPressed() {
			// Data is sent before super.onBackPressed, while this activity and its context are
			// still active.
			sendDataToServer();
			super.onBackPressed();
		}

}
