/*
 * Collects static helpers for plain toasts, SuperToasts, a phone-number check, a shake effect,
 * showing the soft keyboard and an endlessly rotating ImageView, plus instance code that pans an
 * ImageView's picture back and forth. The rotation helpers share the static runnable field:
 * startRotate stores its pending start there and stopAnimation removes it. The panning code keeps
 * its state in instance fields. moveBackground must run first, since it stores the view and sets
 * the scale that animate, updateDisplayRect and animate(from, to) all read. Each panning pass
 * starts the next one through the animator's end listener.
 */
package cn.prilatec.tourguide.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.inter.OnSuperToastClickListener;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.SuperToast.Animations;
import com.github.johnpersano.supertoasts.SuperToast.Background;
import com.github.johnpersano.supertoasts.SuperToast.Duration;
import com.github.johnpersano.supertoasts.SuperToast.Icon;
import com.github.johnpersano.supertoasts.SuperToast.IconPosition;
import com.github.johnpersano.supertoasts.SuperToast.OnClickListener;
import com.github.johnpersano.supertoasts.SuperToast.TextSize;
import com.github.johnpersano.supertoasts.SuperToast.Type;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 杂七杂八（有关工具类函数）
 */
public class CommonTools {

	/**
	 * 停止动画
	 * 
	 * @param imageView
	 */
	public static void stopAnimation(ImageView imageView) {
		// Besides clearing a running rotation, this removes the delayed start posted by
		// startRotate; without removeCallbacks, a stop within the 100 ms delay would be followed
		// by the rotation starting anyway. Only the runnable from the latest startRotate call is
		// held, whatever view it was posted to.
		imageView.clearAnimation();
		imageView.removeCallbacks(runnable);
	}

	/**
	 * Toast
	 * 
	 * @param context
	 */
	public static void DisplayToast(Context context, String displayContent) {
		Toast.makeText(context, displayContent, Toast.LENGTH_SHORT).show();
	}

	public static boolean isMobileNO(String phone) {
		// String.matches tests the entire input, so the whole string must be 11 digits: a 1, then
		// 3, 5 or 8, then nine more digits. For example 15800000000 passes, while 12800000000 and
		// the 10-digit 1580000000 fail; a null phone throws NullPointerException.
		String telRegex = "[1][358]\\d{9}";
		return phone.matches(telRegex);
	}

	public static void DisplaySuperToast(Context context, String displayContent) {
		// Builds, styles and shows a short red toast with a dark info icon on its left; nothing is
		// returned, so the caller holds no handle to it.
		SuperToast superToast = new SuperToast(context);
		superToast.setAnimations(Animations.FLYIN); // 动画效果
		superToast.setDuration(Duration.SHORT); // 持续时间
		superToast.setText(displayContent); // 内容
		superToast.setTextSize(TextSize.SMALL); // 字体大小
		superToast.setBackground(Background.RED); // 背景颜色
		superToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT); // 图片以及位置
		superToast.show(); // 调用show();
	}

	public static SuperActivityToast GetProgressSuperToast(Context context,
			String displayContent) {
		// The context is cast to Activity, so any other Context type throws ClassCastException.
		// The toast is returned unshown, and the caller decides when to show and dismiss it.
		SuperActivityToast superActivityToast = new SuperActivityToast(
				(Activity) context, Type.PROGRESS);
		superActivityToast.setAnimations(Animations.FLYIN);

		superActivityToast.setIndeterminate(true);
		superActivityToast.setText(displayContent);
		superActivityToast.setTextSize(TextSize.SMALL);
		superActivityToast.setBackground(Background.RED);
		return superActivityToast;
	}

	public static SuperActivityToast GetHorizontalProgressSuperToast(
			Context context, String displayContent) {
		// Same as the spinner version, but with a horizontal indeterminate bar and a gray
		// color-resource background.
		SuperActivityToast superActivityToast = new SuperActivityToast(
				(Activity) context, Type.PROGRESS_HORIZONTAL);
		superActivityToast.setAnimations(Animations.FLYIN);
		superActivityToast.setIndeterminate(true);
		superActivityToast.setText(displayContent);
		superActivityToast.setTextSize(TextSize.SMALL);
		// setBackground expects a resource id, not a resolved color value
		superActivityToast.setBackground(R.color.gray);
		return superActivityToast;
	}

	public static void DispalyButtonSuperToast(Context context,
			String displayContent, String buttonText,
			final OnSuperToastClickListener superToastClickListener) {
		SuperActivityToast superActivityToast = new SuperActivityToast(
				(Activity) context, Type.BUTTON);
		// The wrapper routes the button tap to the caller's listener and ignores the view and
		// token. The listener is only dereferenced on tap, so a null one fails only then.
		superActivityToast.setOnClickWrapper(new OnClickWrapper(displayContent,
				new OnClickListener() {
					@Override
					public void onClick(View view, Parcelable token) {
						superToastClickListener.OnSuperToastClick();
					}
				}));
		superActivityToast.setAnimations(Animations.FLYIN);
		superActivityToast.setText(displayContent);
		superActivityToast.setTextSize(TextSize.SMALL);
		superActivityToast.setBackground(Background.RED);
		superActivityToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
		superActivityToast.setButtonText(buttonText);
		superActivityToast.setButtonTextSize(TextSize.SMALL);
		superActivityToast.setDuration(Duration.MEDIUM);
		superActivityToast.setButtonIcon(Icon.Dark.INFO);
		superActivityToast.show();
	}

	public static void DispalyCardSuperToast(Context context,
			String displayContent, String buttonText,
			final OnSuperToastClickListener superToastClickListener) {
		// Card form of the button toast: same text, button, duration and callback wiring, but with
		// its red background given as a color resource.
		SuperCardToast superCardToast = new SuperCardToast(
				(Activity) context, Type.BUTTON);
		superCardToast.setAnimations(Animations.SCALE);
		superCardToast.setOnClickWrapper(new OnClickWrapper(displayContent,
				new OnClickListener() {
					@Override
					public void onClick(View view, Parcelable token) {
						superToastClickListener.OnSuperToastClick();
					}
				}));
		superCardToast.setAnimations(Animations.FLYIN);
		superCardToast.setText(displayContent);
		superCardToast.setTextSize(TextSize.SMALL);
		superCardToast.setBackground(R.color.simplered);
		superCardToast.setIcon(Icon.Dark.INFO, IconPosition.LEFT);
		superCardToast.setButtonText(buttonText);
		superCardToast.setButtonTextSize(TextSize.SMALL);
		superCardToast.setDuration(Duration.MEDIUM);
		superCardToast.setButtonIcon(Icon.Dark.INFO);
		superCardToast.show();
	}

	public static void setShakeAnimation(EditText editText) {
		// Five shake cycles over the one second that shakeAnimation sets.
		editText.startAnimation(shakeAnimation(5));
	}

	public static Animation shakeAnimation(int counts) {
		// CycleInterpolator maps time t to sin(2π·counts·t), so the 0 to 10 px translation swings
		// between -10 and +10 px. With counts 5, each full swing takes 1000 / 5 = 200 ms, and the
		// view ends back at 0.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	/**
	 * Focus is forced first because showSoftInput has no effect on a view without focus. The
	 * request is repeated after delay ms because the first attempt can be ignored before the
	 * window is ready. Each call creates a new Timer, cancelled once the request has run.
	 */
	public static void ShowSoftKeyboard(Context context,
			final EditText mEditText, int delay) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		imm.showSoftInput(mEditText, 0);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, not the UI thread. The manager is fetched again
				// through the view's context rather than the context passed in.
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				timer.cancel();
			}
		}, delay);
	}

	/**
	 * Public and static, so it is shared across all views: it holds only the start posted by the
	 * most recent startRotate call.
	 */
	public static Runnable runnable;

	public static void startRotate(Context context, boolean isForward,
			AnimationSpeed speed, final ImageView imageView) {
		Animation animation;
		// Forward spins 0 to 360 degrees, otherwise 360 to 0. Both pivot on the view's centre, at
		// 0.5 of its own width and height.
		if (isForward) {
			animation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		} else {
			animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());// 在时间流逝的过程中，以相同的速度改变其所驱动动画的播放位置
		animation.setStartOffset(0);// 代表动画什么是执行
		animation.setRepeatMode(Animation.RESTART);// RESTART 重头开始转动
		// 2000 ms per turn is the SLOW default, overridden to 500 ms for FAST and 1000 ms for
		// MEDIUM. A null speed throws at the equals call.
		animation.setDuration(2000);
		if (speed.equals(AnimationSpeed.FAST)) {
			animation.setDuration(500);
		}
		if (speed.equals(AnimationSpeed.MEDIUM)) {
			animation.setDuration(1000);
		}
		final Animation theAnimation = animation;
		runnable = new Runnable() {
			@Override
			public void run() {
				imageView.startAnimation(theAnimation);
			}
		};
		// The start is delayed 100 ms, and it is this pending post that stopAnimation cancels.
		imageView.postDelayed(runnable, 100);

	}

	public static enum AnimationSpeed {
		FAST, MEDIUM, SLOW;
	}

	/**
	 * Direction codes for mDirection; panning starts right to left.
	 */
	private final int RightToLeft = 1;
	private final int LeftToRight = 2;
	private ImageView mBackground;
	/**
	 * Length in ms of each panning pass: 30 seconds one way.
	 */
	private final int DURATION = 30000;

	private RectF mDisplayRect = new RectF();
	/**
	 * Shared by the setup in moveBackground and by every animation frame; frames rebuild it from
	 * scratch.
	 */
	private final Matrix mMatrix = new Matrix();
	private ValueAnimator mCurrentAnimator;
	/**
	 * Set once the view has been laid out; each frame reapplies it before translating.
	 */
	private float mScaleFactor;
	private int mDirection=RightToLeft;
	
	
	public void moveBackground(final ImageView mBackground)
	{
		this.mBackground=mBackground;
		// Posting defers the work until after layout, when getHeight is non-zero. The scale fits
		// the picture's height to the view: a 1000 px tall view showing a 500 px tall drawable
		// gives 2, so an 800 px wide drawable becomes 1600 px wide.
		mBackground.post(new Runnable() {
			@Override
			public void run() {
				mScaleFactor = (float) (mBackground.getHeight())
						/ (float) mBackground.getDrawable().getIntrinsicHeight();
				mMatrix.postScale(mScaleFactor, mScaleFactor);
				mBackground.setImageMatrix(mMatrix);
				animate();
			}
		});
	}
	
	public void animate() {
		// Each pass starts from where the picture now sits. Right to left moves it left by its
		// overhang beyond the view's right edge. With the 1600 px image at left 0 in a 1080 px
		// view, it runs from 0 to 0 - (1600 - 1080) = -520, which puts the image's right edge at
		// the view's right edge. Left to right then returns it from -520 to 0.
		updateDisplayRect();
		if (mDirection == RightToLeft) {
			animate(mDisplayRect.left, mDisplayRect.left
					- (mDisplayRect.right - mBackground.getWidth()));
		} else {
			animate(mDisplayRect.left, 0);
		}
	}

	public void updateDisplayRect() {
		// Maps the drawable's own bounds through the current matrix, giving where the scaled and
		// translated picture lies in view coordinates.
		mDisplayRect.set(0, 0, mBackground.getDrawable().getIntrinsicWidth(),
				mBackground.getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(mDisplayRect);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void animate(float from, float to) {
		mCurrentAnimator = ValueAnimator.ofFloat(from, to);
		mCurrentAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						// The matrix is rebuilt each frame, so value is an absolute offset and is
						// not added to the previous frame's shift. Translating after scaling keeps
						// the offset in view pixels.
						mMatrix.reset();
						mMatrix.postScale(mScaleFactor, mScaleFactor);
						mMatrix.postTranslate(value, 0);
						mBackground.setImageMatrix(mMatrix);
					}
				});
		mCurrentAnimator.setDuration(DURATION);
		mCurrentAnimator
				.addListener(new AnimatorListenerAdapter() {
					// Each pass creates its own animator and listener, so this flag covers only
					// the current pass.
					private boolean mCanceled;

					@Override
					public void onAnimationCancel(Animator animation) {
						mCanceled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Flips direction and starts the next pass, so the background moves back
						// and forth until the animator is cancelled; a cancelled pass starts none.
						if (mCanceled) {
							return;
						}
						if (mDirection == RightToLeft) {
							mDirection = LeftToRight;
						} else {
							mDirection = RightToLeft;
						}
						animate();
					}
				});
		mCurrentAnimator.start();
	}
	
	
}
