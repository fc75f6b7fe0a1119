/*
 * Shows a dialog that collects a tourist's name, phone, gender, remark and party size, and saves
 * them to the local database under one team. Both buttons run the same duplicate check, validation
 * and save steps: the add button then closes the dialog, while the add-and-continue button clears
 * the fields and stays open unless told otherwise. Each saved tourist gets an id one above the
 * highest stored id, plus link rows for team membership, lunch and rooms. After each record the
 * team's tourist count is recounted, stored on the team row and passed to the listener. The gender
 * choice lives on the task instance and is read by both buttons.
 */
package cn.prilatec.tourguide.engine;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OnAddTouristListener;
import cn.prilatec.tourguide.inter.OnQueryTouristIdByTeamIdListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddTouristTask {
	/**
	 * Starts as "1", the man option; it is not reset when a dialog opens, so a reused task keeps
	 * the last choice.
	 */
	String gender = "1";

	/**
	 * Opens the dialog with no preset phone, isNotification false, and the add-and-continue button
	 * keeping the dialog open.
	 */
	public void showAddTouristDialog(final Context context,
			final String teamId, final OnAddTouristListener onAddTouristListener) {
		showAddTouristDialog(context, teamId, "", false, false,
				onAddTouristListener);
	}

	/**
	 * A non-empty phone prefills the phone field; isNotification is written into every tourist
	 * created; isDisMissWithAddFinish affects only the add-and-continue button.
	 */
	public void showAddTouristDialog(final Context context,
			final String teamId, String phone, final Boolean isNotification,
			final Boolean isDisMissWithAddFinish,
			final OnAddTouristListener onAddTouristListener) {
		final Dialog dialog = new Dialog(context, R.style.Mydialog);
		View view = View.inflate(context, R.layout.custom_dialog_add_tourist,
				null);
		final EditText et_tourist_name = (EditText) view
				.findViewById(R.id.et_tourist_name);
		final EditText et_telephone = (EditText) view
				.findViewById(R.id.et_telephone);
		final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
		RadioGroup rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);
		Button btn_add = (Button) view.findViewById(R.id.btn_add);
		Button btn_add_go_on = (Button) view.findViewById(R.id.btn_add_go_on);
		final EditText et_partner = (EditText) view
				.findViewById(R.id.et_partner);
		// The party size field takes at most two characters, so at most 99 when digits are
		// entered.
		et_partner.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				2) });
		if (!StringUtils.isEmpty(phone)) {
			et_telephone.setText(phone);
		}
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Man maps to "1" and woman to "0"; any other id leaves gender as it was.
				switch (checkedId) {
				case R.id.rb_man:
					gender = "1";
					break;
				case R.id.rb_woman:
					gender = "0";
					break;
				default:
					break;
				}

			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String name = et_tourist_name.getText().toString().trim();
				String phone = et_telephone.getText().toString().trim();
				String remark = et_remark.getText().toString().trim();

				final DbUtils dbUtils = DbUtils.create(context);
				List<TeamTouristData> teamTouristDatas = new ArrayList<TeamTouristData>();

				// Finds every tourist with this phone and looks for a link row between any of them
				// and this team; one hit blocks the save. A DbException is only printed, leaving
				// the list empty so the save can go ahead.
				try {
					List<TouristData> datas = dbUtils
							.findAll(Selector.from(TouristData.class).where(
									"phone", "=", phone));
					if (datas != null && datas.size() > 0) {
						for (TouristData touristData : datas) {
							String touristId = touristData.getTouristId();
							TeamTouristData teamTouristData = dbUtils
									.findFirst(Selector
											.from(TeamTouristData.class)
											.where(WhereBuilder
													.b("touristId", "=",
															touristId)
													.and("teamId", "=", teamId)));
							if (teamTouristData != null) {
								teamTouristDatas.add(teamTouristData);
							}
						}
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}

				// Checks run in order: name present, phone present, phone format, then duplicate;
				// the first failure shows a toast and nothing is saved.
				if (StringUtils.isEmpty(name)) {
					CommonTools.DisplayToast(context, "请填写姓名!");
				} else if (StringUtils.isEmpty(phone)) {
					CommonTools.DisplayToast(context, "请填写手机号码!");
				} else if (!StringUtils.isPhone(phone)) {
					CommonTools.DisplayToast(context, "请填写合法的手机号码！");
				} else if (teamTouristDatas.size() > 0) {
					CommonTools.DisplayToast(context, "该团次已添加过此号码！");
				} else {
					try {
						// A positive party size n makes n records, the tourist plus n-1
						// companions: "3" gives 1 + (3 - 1) = 3. An empty field, "0" or "1" gives
						// one record.
						int length = 1;
						String partner = et_partner.getText().toString();
						if (!StringUtils.isEmpty(partner)) {
							if (Integer.parseInt(partner) > 0) {
								length += Integer.parseInt(partner) - 1;
							}
						}
						// Each pass reloads all tourists and takes the highest id plus one, so ids
						// saved by earlier passes are counted: with stored ids 4 and 7 the passes
						// get "8" then "9". An empty table gives "0".
						for (int k = 0; k < length; k++) {
							List<TouristData> datas = dbUtils
									.findAll(TouristData.class);
							String touristId = null;
							List<Integer> touristIds = new ArrayList<Integer>();
							if (datas != null && datas.size() > 0) {
								for (int i = 0; i < datas.size(); i++) {
									touristIds.add(Integer.parseInt(datas
											.get(i).getTouristId()));
								}
								if (!ListUtils.isEmpty(touristIds)) {
									touristId = (Collections.max(touristIds) + 1)
											+ "";
								}
							} else {
								touristId = "0";
							}
							// Only the first record keeps the typed name, gender and phone;
							// companions get gender "2", an empty phone, and a name like A团队1,
							// A团队2 for name A.
							if (k == 0) {
								TouristData touristData = new TouristData(
										touristId, name, gender, phone, remark,
										"", isNotification, "0");
								dbUtils.saveBindingId(touristData);
							} else {
								TouristData touristData = new TouristData(
										touristId, name + "团队" + k, "2", "",
										remark, "", isNotification, "0");
								dbUtils.saveBindingId(touristData);
							}
							// Each record gets a team link, a lunch row with no lunch ordered and
							// a room row, all keyed by teamId and touristId.
							TeamTouristData teamTouristData = new TeamTouristData(
									teamId, touristId, false, "0");
							dbUtils.saveBindingId(teamTouristData);

							OrderLunchData orderLunchData = new OrderLunchData(
									teamId, touristId, false);
							dbUtils.saveBindingId(orderLunchData);

							SpearateRoomData spearateRoomData = new SpearateRoomData(
									teamId, touristId, "0", "", "");
							dbUtils.saveBindingId(spearateRoomData);

							// The listener's list size becomes the team's tourist count as a
							// string; it goes to the caller with false, marking the plain add
							// button, and is then written to the team's row.
							new TeamTouristTask().queryTouristAllIdByTeamId(
									context, teamId,
									new OnQueryTouristIdByTeamIdListener() {

										@Override
										public void OnQueryTouristIdByTeamIdSuccess(
												List<TeamTouristData> teamTouristDatas) {
											String touristCount = teamTouristDatas
													.size() + "";
											onAddTouristListener
													.OnAddTouristSuccess(
															touristCount,
															false);
											try {
												TeamData teamData = dbUtils
														.findFirst(Selector
																.from(TeamData.class)
																.where("teamId",
																		"=",
																		teamId));
												teamData.setTouristCount(touristCount);
												dbUtils.update(teamData);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									});
							// Called on every pass, so the dialog is closed after the first
							// record.
							dialog.dismiss();
						}
						// A DbException in any pass ends the loop and shows the failure toast
						// instead; records saved in earlier passes stay in the database.
						CommonTools.DisplayToast(context, "新增成功！");
					} catch (DbException e) {
						CommonTools.DisplayToast(context, "数据库存储信息失败！");
						e.printStackTrace();
					}

				}
			}
		});
		// Repeats the add flow, but reports true to the listener, clears the fields after each
		// record and closes the dialog only when isDisMissWithAddFinish is set.
		btn_add_go_on.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String name = et_tourist_name.getText().toString().trim();
				String phone = et_telephone.getText().toString().trim();
				String remark = et_remark.getText().toString().trim();

				final DbUtils dbUtils = DbUtils.create(context);
				List<TeamTouristData> teamTouristDatas = new ArrayList<TeamTouristData>();

				try {
					List<TouristData> datas = dbUtils
							.findAll(Selector.from(TouristData.class).where(
									"phone", "=", phone));
					if (datas != null && datas.size() > 0) {
						for (TouristData touristData : datas) {
							String touristId = touristData.getTouristId();
							TeamTouristData teamTouristData = dbUtils
									.findFirst(Selector
											.from(TeamTouristData.class)
											.where(WhereBuilder
													.b("touristId", "=",
															touristId)
													.and("teamId", "=", teamId)));
							if (teamTouristData != null) {
								teamTouristDatas.add(teamTouristData);
							}
						}
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}

				if (StringUtils.isEmpty(name)) {
					CommonTools.DisplayToast(context, "请填写姓名!");
				} else if (StringUtils.isEmpty(phone)) {
					CommonTools.DisplayToast(context, "请填写手机号码!");
				} else if (!StringUtils.isPhone(phone)) {
					CommonTools.DisplayToast(context, "请填写合法的手机号码！");
				} else if (teamTouristDatas.size() > 0) {
					CommonTools.DisplayToast(context, "该团次已添加过此号码！");
				} else {
					try {
						int length = 1;
						String partner = et_partner.getText().toString();
						if (!StringUtils.isEmpty(partner)) {
							if (Integer.parseInt(partner) > 0) {
								length += Integer.parseInt(partner) - 1;
							}
						}
						for (int k = 0; k < length; k++) {
							List<TouristData> datas = dbUtils
									.findAll(TouristData.class);
							String touristId = null;
							List<Integer> touristIds = new ArrayList<Integer>();
							if (datas != null && datas.size() > 0) {
								for (int i = 0; i < datas.size(); i++) {
									touristIds.add(Integer.parseInt(datas
											.get(i).getTouristId()));
								}
								if (!ListUtils.isEmpty(touristIds)) {
									touristId = (Collections.max(touristIds) + 1)
											+ "";
								}
							} else {
								touristId = "0";
							}
							if (k == 0) {
								TouristData touristData = new TouristData(
										touristId, name, gender, phone, remark,
										"", isNotification, "0");
								dbUtils.saveBindingId(touristData);
							} else {
								TouristData touristData = new TouristData(
										touristId, name + "团队" + k, "2", "",
										remark, "", isNotification, "0");
								dbUtils.saveBindingId(touristData);
							}
							TeamTouristData teamTouristData = new TeamTouristData(
									teamId, touristId, false, "0");
							dbUtils.saveBindingId(teamTouristData);

							OrderLunchData orderLunchData = new OrderLunchData(
									teamId, touristId, false);
							dbUtils.saveBindingId(orderLunchData);

							SpearateRoomData spearateRoomData = new SpearateRoomData(
									teamId, touristId, "0", "", "");
							dbUtils.saveBindingId(spearateRoomData);

							new TeamTouristTask().queryTouristAllIdByTeamId(
									context, teamId,
									new OnQueryTouristIdByTeamIdListener() {

										@Override
										public void OnQueryTouristIdByTeamIdSuccess(
												List<TeamTouristData> teamTouristDatas) {
											String touristCount = teamTouristDatas
													.size() + "";
											// True marks that the add-and-continue button produced
											// this count.
											onAddTouristListener
													.OnAddTouristSuccess(
															touristCount, true);
											try {
												TeamData teamData = dbUtils
														.findFirst(Selector
																.from(TeamData.class)
																.where("teamId",
																		"=",
																		teamId));
												teamData.setTouristCount(touristCount);
												dbUtils.update(teamData);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									});
							// Clearing the fields readies the dialog for the next tourist; the
							// gender choice is kept.
							et_tourist_name.setText("");
							et_telephone.setText("");
							et_partner.setText("");
							et_remark.setText("");

							if (isDisMissWithAddFinish) {
								dialog.dismiss();
							}
						}
						CommonTools.DisplayToast(context, "新增成功！");
					} catch (DbException e) {
						CommonTools.DisplayToast(context, "数据库存储信息失败！");
						e.printStackTrace();
					}
				}
			}
		});

		// The view must be set on the dialog before it is shown.
		dialog.setContentView(view);
		dialog.show();
		CommonTools.ShowSoftKeyboard(context, et_tourist_name, 200);
	}

}
