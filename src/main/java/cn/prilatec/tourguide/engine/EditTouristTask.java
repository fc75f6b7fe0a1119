/*
 * Shows a dialog for editing a tourist's name, phone, remark and gender, and saves the changes to
 * the local database. Gender is kept in a field as "1" or "0". It is seeded from the stored value,
 * changed by the radio group and written when the user confirms. The caller's listener is told
 * after a successful save.
 */
package cn.prilatec.tourguide.engine;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * Title: EditTouristTask 
 * Description:编辑游客信息
 */
public class EditTouristTask {
	
	/**
	 * Shared by every dialog this instance shows; if the stored gender is null or not recognised,
	 * the value from before is kept and no radio button is checked by code.
	 */
	String gender = "1"; //默认为男
	/**
	 * 
	 * 功能说明：界面显示
	 * @param context
	 * @param touristData
	 */
	public void showEditTouristDialog(final Context context, final String teamId, final TouristData touristData, final OperationListener operationListener){
		final Dialog dialog = new Dialog(context, R.style.Mydialog);
		View view = View.inflate(context, R.layout.custom_dialog_edit_tourist, null);
		final EditText et_tourist_name = (EditText) view.findViewById(R.id.et_tourist_name);
		final EditText et_telephone = (EditText) view.findViewById(R.id.et_telephone);
		final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
		final RadioGroup rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);
		final RadioButton rb_man = (RadioButton) view.findViewById(R.id.rb_man);
		final RadioButton rb_woman = (RadioButton) view.findViewById(R.id.rb_woman);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		
		et_tourist_name.setText(touristData.getName());
		et_telephone.setText(touristData.getPhone());
		et_remark.setText(touristData.getRemark());
		
		if (touristData.getGender() != null) {
			// Both "0" and "女" count as female, and both "1" and "男" as male. The value is stored
			// as a digit, so a tourist saved as "女" is written back as "0".
			if (touristData.getGender().equals("0") || touristData.getGender().equals("女")) {
				rb_woman.setChecked(true);
				gender = "0";
			}else if (touristData.getGender().equals("1") || touristData.getGender().equals("男")) {
				rb_man.setChecked(true);
				gender = "1";
			}
		}	
		
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is called and the dialog is closed only after the update succeeds;
				// on a DbException the dialog stays open.
				final DbUtils dbUtils = DbUtils.create(context);
				try {
					
					// Fields are trimmed before saving, so text made only of spaces is stored as
					// an empty string.
					touristData.setName(et_tourist_name.getText().toString().trim());
					touristData.setPhone(et_telephone.getText().toString().trim());
					touristData.setRemark(et_remark.getText().toString().trim());
					touristData.setGender(gender);
					dbUtils.update(touristData);
					
					operationListener.OperationSuccess();
					dialog.dismiss();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
		// Opens the soft keyboard on the name field once the dialog is shown.
		CommonTools.ShowSoftKeyboard(context, et_tourist_name, 200);
	}
}
