/*
 * Lists a team's tourists for room assignment, letting the user tick tourists and edit the room of
 * a tourist's group. Each bind reads the tourist's room record from the local xUtils database and
 * shows its group and room number. Ticks are kept in selectedSet, which callers read through
 * getSelectedSet. Tapping a row looks up that tourist's record for the team and may open a dialog
 * whose confirm button writes a new room number and type to every record of the group, then calls
 * the listener from setOperationListener. updateTouristInfo replaces the rows, clears the ticks
 * and switches on checkbox syncing in getView.
 */
package cn.prilatec.tourguide.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @注释 分房列表适配器
 */
public class SpearateRoomListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<TouristData> touristDatas;
	private OperationListener operationListener;
	/**
	 * Holds the record found by the latest row click; it is the record passed to the edit dialog.
	 */
	private SpearateRoomData spearateRoomData;
	
	/** 已经被选中的 */
	Set<Object> selectedSet = new HashSet<Object>();
	/** 房间类型 */
	private String roomType = "0"; // 默认单人房
	/** 团ID */
	private String teamId;
	/** 是否更新checkbox的状态 */
	private Boolean isUpdateCheckBoxStatus = false;
	
	public SpearateRoomListAdapter(Context context, List<TouristData> touristDatas, String teamId) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.touristDatas = touristDatas;
		this.teamId = teamId;
	}
	
	/**
	 * @方法说明 更新全部游客的信息
	 * @param touristDatas
	 * @return void 返回类型
	 */
	public void updateTouristInfo(List<TouristData> touristDatas) {
		// This clears the list passed to the constructor, so the caller's list is emptied and
		// refilled as well; the argument is copied first, because it may be that same list.
		touristDatas = new ArrayList<TouristData>(touristDatas);
		this.touristDatas.clear(); // 清空列表集合数据
		// 将最新的数据添加到总的集合中
		for (TouristData touristData : touristDatas) {
			this.touristDatas.add(touristData);
		}
		// 清空已选游客数据
		selectedSet.clear();
		isUpdateCheckBoxStatus = true; // 可以更新了
		// Redraws the visible rows; with syncing now on and selectedSet empty, each bound row
		// comes out unchecked.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return touristDatas.size();
	}
	
	@Override
	public Object getItem(int position) {
		return touristDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spearate_room_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_tourist_name.setText(touristDatas.get(position).getName() + "");
		holder.tv_tourist_phone.setText(touristDatas.get(position).getPhone());
		// Reset before the gender check, because a recycled row may have been hidden for a
		// previous tourist.
		holder.image_tourist_sex.setVisibility(View.VISIBLE);
		if (touristDatas.get(position).getGender().equals("0")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.woman);
		} else if (touristDatas.get(position).getGender().equals("1")) {
			holder.image_tourist_sex.setBackgroundResource(R.drawable.man);
		} else {
			holder.image_tourist_sex.setVisibility(View.GONE);
		}
		
		/** 根据TouristId查询分房表，获取该游客的分房信息 */
		String touristId = touristDatas.get(position).getTouristId();
		try {
			// The lookup for display matches on touristId alone, while the row click below matches
			// both teamId and touristId.
			DbUtils dbUtils = DbUtils.create(context);
			SpearateRoomData spearateRoomData = dbUtils.findFirst(Selector.from(SpearateRoomData.class).where(
					"touristId", "=", touristId));
			LogUtils.i("分房数据：" + spearateRoomData);
			// No record, an empty groupId or "0" means no group, and both labels are blanked. That
			// keeps a recycled row from showing another tourist's room.
			if (spearateRoomData != null && (!StringUtils.isEmpty(spearateRoomData.getGroupId())) && (!spearateRoomData.getGroupId().equals("0"))) {
				holder.tv_group.setText("组" + spearateRoomData.getGroupId());
				holder.tv_room_number.setText(spearateRoomData.getRoomNumber());
			} else {
				holder.tv_group.setText("");
				holder.tv_room_number.setText("");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		final ViewHolder finalHolder = holder;
		holder.cb_spearate_room.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.i("点击位置：" + position);
				CheckBox checkBox = (CheckBox) v;
				// onClick runs after the CheckBox has toggled itself, so isChecked is the new
				// state: checked adds the item, unchecked removes it.
				if (checkBox.isChecked()) {
					selectedSet.add(getItem(position));// 将该item加入到选中的集合中
					updateCheckBoxStatus(position, finalHolder);
				} else {
					selectedSet.remove(getItem(position));// 从已经选中的集合里面删除该item
					updateCheckBoxStatus(position, finalHolder);
				}
			}
		});
		
		holder.ll_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Queried again on every tap, so the dialog gets the record as stored now; the
				// result goes into the shared spearateRoomData field.
				DbUtils db = DbUtils.create(context);
				try {
					spearateRoomData = db.findFirst(Selector.from(SpearateRoomData.class).where("teamId", "=", teamId)
							.and("touristId", "=", touristDatas.get(position).getTouristId()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The dialog opens only when there is a record with both a group and a room type.
				if (spearateRoomData != null && !StringUtils.isEmpty(spearateRoomData.getGroupId())) {
					if (!StringUtils.isEmpty(spearateRoomData.getRoomType())) {
						showEditSpearateRoomDialog(context, position, spearateRoomData);
					}
				}
			}
		});
		
		// Off until updateTouristInfo runs; before that, getView leaves each checkbox in whatever
		// checked state it was inflated or recycled with.
		if (isUpdateCheckBoxStatus) {
			updateCheckBoxStatus(position, holder);
		}
		
		return convertView;
	}
	
	/**
	 * @方法说明 根据选择状态更新当前CheckBox的状态
	 * @param position
	 *            下标
	 * @param holder
	 * @return void 返回类型
	 */
	private void updateCheckBoxStatus(int position, ViewHolder holder) {
		// Only sets the checked state from selectedSet; unlike a click, it never changes the set.
		Object obj = getItem(position);
		if (null != obj) {
			if (selectedSet.contains(obj)) {// 如果选中集合里面有这个条目，则将这个checkbox设为选中
				holder.cb_spearate_room.setChecked(true);
			} else {// 否则设为未选中
				holder.cb_spearate_room.setChecked(false);
			}
		}
	}
	
	static class ViewHolder {
		@ViewInject(R.id.tv_tourist_name)
		TextView tv_tourist_name;
		@ViewInject(R.id.image_tourist_sex)
		ImageView image_tourist_sex;
		@ViewInject(R.id.tv_tourist_phone)
		TextView tv_tourist_phone;
		@ViewInject(R.id.cb_spearate_room)
		CheckBox cb_spearate_room;
		@ViewInject(R.id.tv_group)
		TextView tv_group;
		@ViewInject(R.id.tv_room_number)
		TextView tv_room_number;
		@ViewInject(R.id.ll_item)
		LinearLayout ll_item;
	}
	
	public Set<Object> getSelectedSet() {
		// Returns the live set, not a copy, so the caller sees later ticks, and any change it
		// makes alters the adapter's selection.
		return selectedSet;
	}
	
	/**
	 * 显示自定义修改分房信息对话框
	 *
	 */
	public void showEditSpearateRoomDialog(final Context context, final int position,
			final SpearateRoomData _spearateRoomData) {
		// Each call builds a new dialog; the DbUtils opened below is also used by the confirm
		// handler.
		final Dialog dialog = new Dialog(context, R.style.Mydialog);
		View view = View.inflate(context, R.layout.custom_dialog_edit_spearate, null);
		final EditText et_room_number = (EditText) view.findViewById(R.id.et_room_number);
		RadioGroup rg_room_type = (RadioGroup) view.findViewById(R.id.rg_room_type);
		final RadioButton rb_room_type_one = (RadioButton) view.findViewById(R.id.rb_room_type_one);
		final RadioButton rb_room_type_two = (RadioButton) view.findViewById(R.id.rb_room_type_two);
		final RadioButton rb_room_type_three = (RadioButton) view.findViewById(R.id.rb_room_type_three);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		
		final DbUtils dbUtils = DbUtils.create(context);
		// The old number is only a hint, so the field starts empty and must be typed in, or filled
		// by picking a type, before confirming.
		et_room_number.setHint(_spearateRoomData.getRoomNumber());
		roomType = _spearateRoomData.getRoomType(); // 获取原来的房间类型
		// 设置该房间原来的房间类型
		if (!StringUtils.isEmpty(roomType)) {
			// The radio button is preselected before the change listener is attached below, so
			// this does not overwrite the number field; codes other than 0, 1 and 2 leave every
			// button unchecked.
			switch (Integer.parseInt(roomType)) {
			case 0:
				rb_room_type_one.setChecked(true);
				break;
			case 1:
				rb_room_type_two.setChecked(true);
				break;
			case 2:
				rb_room_type_three.setChecked(true);
				break;
			default:
				break;
			}
		}
		
		// Picking a type stores its code in the shared roomType field and replaces whatever is in
		// the number field with that type's label.
		rg_room_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_room_type_one:
					roomType = "0";
					et_room_number.setText("单人房");
					break;
				case R.id.rb_room_type_two:
					roomType = "1";
					et_room_number.setText("双人房");
					break;
				case R.id.rb_room_type_three:
					roomType = "2";
					et_room_number.setText("三人房");
					break;
				default:
					break;
				}
			}
		});
		
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, an empty number first and then an empty roomType; the
				// database is touched only when both pass.
				if (StringUtils.isEmpty(et_room_number.getText().toString().trim())) {
					CommonTools.DisplayToast(context, "请填写房号！");
				} else if (StringUtils.isEmpty(roomType)) {
					CommonTools.DisplayToast(context, "请选择房间类型！");
				} else {
					try {
						// 获取同一个组下游客的分房数据
						List<SpearateRoomData> spearateRoomDatas = dbUtils.findAll(Selector
								.from(SpearateRoomData.class).where("teamId", "=", teamId).and("groupId", "=", _spearateRoomData.getGroupId()));
						// 将房号更新到同一个组的游客实体类中
						for (final SpearateRoomData spearateRoomData : spearateRoomDatas) {
							// Text that is exactly one of the three labels, as after picking a
							// type without typing a number, is stored as is; other text gets the
							// label for roomType and a space in front, so roomType "1" and "305"
							// give "双人房 305", while other codes store the text alone.
							if (et_room_number.getText().toString().trim().equals("单人房")
									|| et_room_number.getText().toString().trim().equals("双人房")
									|| et_room_number.getText().toString().trim().equals("三人房")) {
								spearateRoomData.setRoomNumber(et_room_number.getText().toString().trim());
							} else {
								switch (Integer.parseInt(roomType)) {
								case 0:
									spearateRoomData.setRoomNumber("单人房 " + et_room_number.getText().toString().trim());
									break;
								case 1:
									spearateRoomData.setRoomNumber("双人房 " + et_room_number.getText().toString().trim());
									break;
								case 2:
									spearateRoomData.setRoomNumber("三人房 " + et_room_number.getText().toString().trim());
									break;
								default:
									spearateRoomData.setRoomNumber(et_room_number.getText().toString().trim());
									break;
								}
							}
							// Every record of the team with the same groupId gets the same number and type.
							spearateRoomData.setRoomType(roomType);
							dbUtils.update(spearateRoomData);
						}
						// The dialog is dismissed and the listener is called once for the whole
						// group. setOperationListener must be called before this runs.
						dialog.dismiss();
						operationListener.OperationSuccess();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The content view is set before show, so the dialog opens with its fields and handlers in
		// place.
		dialog.setContentView(view);
		dialog.show();
		
		// 显示软件盘
		CommonTools.ShowSoftKeyboard(context, et_room_number, 200);
	}
	
	public void setOperationListener(OperationListener operationListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.operationListener = operationListener;
	}
}
