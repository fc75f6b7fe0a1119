/*
 * Shows the image at the path in the "imagePath" extra. On confirm it crops the centred square,
 * scales it to 300×300 and returns it as JPEG bytes under "bitmap" with RESULT_OK. Going back, or
 * confirming when no image could be decoded, finishes without setting a result.
 */
package cn.prilatec.tourguide.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.prilatec.tourguide.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;

/**
 * 头像裁剪页面：确定后截取图片中间的正方形，以JPEG字节数组返回（extra "bitmap"）
 */
public class CropPictureActivity extends BaseActivity {

	// 头像边长（像素），结果要放进Intent，不能太大
	private static final int PORTRAIT_SIZE = 300;

	@ViewInject(R.id.iv_crop_picture)
	private ImageView iv_crop_picture;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		ViewUtils.inject(this);
		// initData runs before initView so the decoded bitmap exists when it is set on the
		// ImageView.
		initData();
		initView();
	}

	@Override
	protected void initView() {
		iv_crop_picture.setImageBitmap(bitmap);
	}

	@Override
	protected void initData() {
		// 路径取不到图片时为null
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
	}

	@OnClick({ R.id.rl_back, R.id.btn_crop_confirm })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_crop_confirm:
			if (bitmap == null) {
				finish();
				return;
			}
			// 截取中间的正方形并缩放
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// For an 800×600 image, size is 600, the x offset is (800-600)/2 = 100 and the y
			// offset is 0, so the square covers columns 100 to 699 and every row.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
			Bitmap portrait = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			portrait.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Intent intent = new Intent();
			intent.putExtra("bitmap", out.toByteArray());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
