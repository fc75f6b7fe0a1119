/*
 * Lists spreadsheet files from a caller-supplied list and lets each row be parsed or removed. A
 * tap, or the first item of the long-press menu, starts ParseXlsFileTask, which reads the first
 * sheet of the file at the row's path on a background thread with Apache POI's HSSF reader,
 * turning each sheet row into a list of cell values. A non-empty result goes to the
 * OnParseXLSListener set through setOnParseXLSListener. The second menu item deletes the matching
 * XlsData record by file name and drops the row. One progress dialog, built in the constructor, is
 * shown before and dismissed after each parse.
 */
package cn.prilatec.tourguide.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.entity.XlsData;
import cn.prilatec.tourguide.inter.OnParseXLSListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.ListUtils;
import com.ixnofen.common.utils.ToastUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class XlsAdapter extends BaseAdapter {
	private List<XlsData> xlsDatas;
	private LayoutInflater inflater;
	private Context context;
	private ProgressDialog progressDialog;
	/**接口定义**/
	private OnParseXLSListener onParseXLSListener;

	public XlsAdapter(Context context, List<XlsData> xlsDatas) {
		inflater = LayoutInflater.from(context);
		this.xlsDatas = xlsDatas;
		progressDialog = DialogUtils.getProgressDialog(context, "正在解析,请稍候...");
		this.context = context;
	}

	/**
	 * Copies into the existing list instead of swapping the reference, so a caller holding that
	 * list sees the new contents; passing this same list would clear it before the copy and leave
	 * it empty.
	 */
	public void updateXlsDataInfo(List<XlsData> xlsDatas) {
		this.xlsDatas.clear();
		for (XlsData xlsData : xlsDatas) {
			this.xlsDatas.add(xlsData);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return xlsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return xlsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_xls, parent, false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_file_name.setText(xlsDatas.get(position).getXlsName());
		// 点击事件
		viewholder.ll_parse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored path, not the display name, is what the task opens.
				String fileName = xlsDatas.get(position).getXlsPath();
				new ParseXlsFileTask().execute(fileName);
			}
		});
		viewholder.ll_parse.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String[] items = new String[] { "解析", "从文件列表移除" };
				DialogUtils.getAlertDialog(context, items,
						new DialogUtils.OnDialogItemClickListener() {
							@Override
							public void OnDialogItemClick(
									DialogInterface dialogInterface, int which) {
								// which is the index into items: 0 parses the file, 1 removes it
								// from the list.
								switch (which) {
								case 0:
									String fileName = xlsDatas.get(position)
											.getXlsPath();
									new ParseXlsFileTask().execute(fileName);
									break;
								case 1:
									DbUtils dbUtils = DbUtils.create(context);
									try {
										// The record is found by file name, not path, and only the
										// first match is deleted; without a match a toast is shown
										// and the row stays, and a DbException is only printed.
										XlsData xlsData = dbUtils
												.findFirst(Selector
														.from(XlsData.class)
														.where("xlsName", "=",
																xlsDatas.get(
																		position)
																		.getXlsName()));
										if (xlsData != null) {
											dbUtils.delete(xlsData);
											xlsDatas.remove(position);
											XlsAdapter.this.notifyDataSetChanged();
										} else {
											ToastUtils.show(context, "该文件不存在");
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									break;
								default:
									break;
								}
							}
						}).show();
				// Consumed, so the click that would start a parse does not follow the long press.
				return true;
			}
		});
		return convertView;
	}

	/** 封装控件的类 **/
	static class ViewHolder {
		@ViewInject(R.id.tv_file_name)
		TextView tv_file_name;
		@ViewInject(R.id.ll_parse)
		LinearLayout ll_parse;
	}

	private class ParseXlsFileTask extends AsyncTask<String, Void, List<Object>> {
		@Override
		protected List<Object> doInBackground(String... params) {
			// The path passed to execute is the only parameter read.
			String fileName = params[0];
			// Stays null when the file cannot be opened or read, and the post-execute step then
			// tells the user instead of calling back.
			List<Object> datasFromSheet = null;
			try {
				// HSSFWorkbook reads only the binary .xls format.
				HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(
						fileName));
				// Only the first sheet, index 0, is read.
				datasFromSheet = getDatasFromSheet(workbook, 0);
				LogUtils.i("解析结果：" + datasFromSheet.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// Not an .xls workbook, e.g. an .xlsx file.
				e.printStackTrace();
			}
			return datasFromSheet;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts, so the dialog is up before
			// parsing begins.
			DialogUtils.showAlertDialog(progressDialog);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			DialogUtils.DismissProgressDialog(progressDialog);
			// A non-empty result goes to the listener; otherwise a null result, meaning the file
			// could not be read, shows a failure toast, and an empty list shows nothing.
			if (!ListUtils.isEmpty(result)) {
				// 触发回调函数:
				onParseXLSListener.onParseXLSSuccess(result);
			} else if (result == null) {
				ToastUtils.show(context, "文件解析失败！");
			}
			super.onPostExecute(result);
		}
	}

	/** 获取单元格数值 */
	private Object getCellString(HSSFCell cell) {
		// Numeric cells are rounded to whole-number text by DecimalFormat("0"), so 13800138000.0
		// becomes "13800138000" and 2.6 becomes "3"; date cells are numeric in POI, so they come
		// out as a day count. Formula cells return a Double, booleans a Boolean, and blank, error
		// or absent cells null.
		Object result = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				result = cell.getRichStringCellValue().getString();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				DecimalFormat df = new DecimalFormat("0");
				result = df.format(cell.getNumericCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				result = cell.getNumericCellValue();
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				result = cell.getBooleanCellValue();
				break;
			case Cell.CELL_TYPE_BLANK: {
				result = null;
			}
				break;
			case Cell.CELL_TYPE_ERROR: {
				result = null;
			}
			}
		}
		return result;
	}

	/** 获取sheet中数据 **/
	public List<Object> getDatasFromSheet(HSSFWorkbook workbook, int sheetNumber)
			throws FileNotFoundException, IOException {
		List<Object> result = new ArrayList<Object>();
		HSSFSheet sheet = workbook.getSheetAt(sheetNumber);
		// getLastRowNum is the 0-based index of the last row, so a sheet holding only row 0 gives
		// 0 and the check returns an empty list, as does a sheet with no rows.
		int rows = sheet.getLastRowNum();
		if (rows >= 1) {
			for (int rowIndex = 0; rowIndex <= rows; rowIndex++) {
				HSSFRow row = sheet.getRow(rowIndex);
				// Missing rows are skipped, so indexes in the result need not match sheet row
				// numbers.
				if (row != null) {
					List<Object> rowData = new ArrayList<Object>();
					// 获取最后单元格num,即总单元格数
					int cellNumber = row.getLastCellNum();
					for (short columnIndex = 0; columnIndex < cellNumber; columnIndex++) {
						HSSFCell cell = row.getCell(columnIndex);
						Object cellStr = getCellString(cell);
						rowData.add(cellStr);
					}
					result.add(rowData);
				}
			}
		}
		return result;
	}

	public void setOnParseXLSListener(OnParseXLSListener onParseXLSListener) {
		this.onParseXLSListener = onParseXLSListener;
	}
}
