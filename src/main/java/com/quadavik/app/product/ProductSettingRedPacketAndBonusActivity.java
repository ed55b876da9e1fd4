/*
 * Drives a screen where a seller sets two kinds of promotion for one product: a sales bonus per
 * unit and a paid red-packet pool. onCreate reads the product from Intent extras and setupViews
 * fills the views. The seek bar and the bonus edit box update each other through selectedBonus,
 * and the seekBarTracking flag keeps each from feeding the other. The confirm button validates the
 * inputs, then either sends only the bonus through appServiceCallback or opens the pay dialog. Pay
 * results come back through ResultHandler or PayResultEvent into showPublishResult, which opens
 * the share dialogs and finishes the activity once they are closed.
 */
package com.quadavik.app.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.util.InputTextWatcher;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.ProductRefreshEvent;
import com.quadavik.pay.PayDialog;
import com.quadavik.pay.ResultHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PromotionDialog;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.event.PayResultEvent;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.AppConfig;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.view.SwitchView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Screen layout depends on whether getPACN() returns ProductEditActivityV2's class name, which
 * happens right after a product is published. Many methods below repeat that test to change
 * titles, hide switches or allow skipping.
 */
public class ProductSettingRedPacketAndBonusActivity extends AbstractBaseActivity {
	@ViewInject(R.id.text_product_store)
	private TextView stockText;
	@ViewInject(R.id.edit_bonus)
	private EditText bonusEdit;
	@ViewInject(R.id.btn_confirm)
	private Button confirmButton;
	@ViewInject(R.id.seek_bar)
	private SeekBar bonusSeekBar;
	@ViewInject(R.id.text_bonus_scale)
	private TextView bonusScaleText;
	@ViewInject(R.id.ln_current_bonus)
	private View currentBonusLayout;
	@ViewInject(R.id.text_current_bonus)
	private TextView currentBonusText;
	@ViewInject(R.id.text_current_bonus_unit)
	private TextView currentBonusUnitText;
	@ViewInject(R.id.cut_line)
	private View bonusCutLine;
	@ViewInject(R.id.text_bonus_label)
	private TextView bonusLabelText;
	@ViewInject(R.id.text_spec_1)
	private TextView specText1;
	@ViewInject(R.id.text_spec_2)
	private TextView specText2;
	@ViewInject(R.id.text_bonus_unit)
	private TextView bonusUnitText;
	@ViewInject(R.id.edit_min_red_packet)
	private EditText minRedPacketEdit;
	@ViewInject(R.id.edit_max_red_packet)
	private EditText maxRedPacketEdit;
	@ViewInject(R.id.edit_red_packet_total)
	private EditText redPacketTotalEdit;
	@ViewInject(R.id.text_pay_total)
	private TextView payTotalText;

	/**
	 * Bonus per unit currently chosen. The seek bar, the edit box, validateBonus and the bonus
	 * submit calls all read or write it.
	 */
	private double selectedBonus;
	/**
	 * Red-packet pool total. Only payTotalTextWatcher sets it from redPacketTotalEdit, except that
	 * setupViews writes the default of 50 directly.
	 */
	private double payTotal;
	/**
	 * Filled as a side effect of isRedPacketEmpty and validateRedPacket; showPayDialog sends these
	 * values to the server.
	 */
	private double minRedPacket;
	private double maxRedPacket;

	/**
	 * Result handler for the pay flow currently running. It is created in showPayDialog's onPay,
	 * and onActivityResult and onEventMainThread only forward results to it once it is non-null.
	 */
	private ResultHandler shareHelper;
	// 商品相关参数
	private String productName;
	private String productImage;
	private double productPrice;
	private int productStore;
	private String productUnit;
	private int productState;
	private int productId;
	private String productDesc;
	private long ownerUid;
	/**
	 * 当前奖金
	 */
	private double currentBonus;
	/**
	 * 最后一次修改的奖金
	 */
	private double lastModifyBonus;
	/**
	 * Created on first use in showShareDialog and reused afterwards, so repeated results only
	 * update the message and tip.
	 */
	private PromotionDialog promotionDialog;

	/**
	 * Intent flag. When true, the red-packet input section is shown; when false, the "already set"
	 * row is shown instead.
	 */
	private boolean needSettingRedPacket;// 是否需要设置红包

	@ViewInject(R.id.publish_success_ln_layout)
	private View publishSuccessLayout;
	@ViewInject(R.id.setting_red_packet_ln_layout)
	private View redPacketSettingLayout;
	@ViewInject(R.id.setting_red_packet_cut_line)
	private View redPacketCutLine;
	@ViewInject(R.id.red_packet_already_setting_ln_layout)
	private View redPacketAlreadySettingLayout;
	@ViewInject(R.id.setting_bonus_cut_line)
	private View bonusSettingCutLine;
	@ViewInject(R.id.bonus_setting_switch_view)
	private SwitchView bonusSwitchView;
	@ViewInject(R.id.red_packet_setting_switch_view)
	private SwitchView redPacketSwitchView;
	@ViewInject(R.id.bonus_setting_switch_ln_layout)
	private View bonusSettingSwitchLayout;
	@ViewInject(R.id.red_packet_setting_switch_ln_layout)
	private View redPacketSettingSwitchLayout;
	@ViewInject(R.id.bonus_switch_control_ln_layout)
	private View bonusSwitchControlLayout;
	@ViewInject(R.id.red_packet_switch_control_ln_layout)
	private View redPacketSwitchControlLayout;
	@ViewInject(R.id.image_product_picture)
	private SimpleDraweeView productPicture;
	@ViewInject(R.id.text_product_name)
	private TextView productNameText;
	@ViewInject(R.id.text_product_price)
	private TextView productPriceText;

	/**
	 * With the others below, this bounds the bonus ratio to 1%..100% of the price.
	 * updateBonusProgress and validateBonus clamp to these bounds, and setupViews uses the 30%
	 * default.
	 */
	private final double minBonusRatio = 0.01;// 最低比例
	private final double maxBonusRatio = 1;// 最高比例
	private final int maxPercent = 100;// 最高百分比
	private final double defaultBonusRatio = 0.3;// 默认比例

	/**
	 * While true, bonus text changes do not move the seek bar. This stops setText from
	 * onProgressChanged looping back through bonusTextWatcher into setProgress.
	 */
	private boolean seekBarTracking = false;// SeekBar是否处于tracking状态


	@Override
	protected int getActivityFinishAnimationAction() {
		// Returns one of two animation codes, depending on whether the screen was opened from the
		// product edit screen.
		return ProductEditActivityV2.class.getName().equals(getPACN()) ? 3 : 2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// External pay results come back through onActivityResult; they are passed on only if a
		// pay has been started.
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHelper != null) {
			shareHelper.onActivityResult(data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// the content view in place.
		setContentView(R.layout.product_setting_red_packet_and_bonus);
		super.onCreate(savedInstanceState);

		productName = getIntent().getStringExtra("extra_product_name");
		productImage = getIntent().getStringExtra("extra_product_image");
		productPrice = getIntent().getDoubleExtra("extra_product_price", 0);
		productStore = getIntent().getIntExtra("extra_product_store", 0);
		productUnit = getIntent().getStringExtra("extra_product_unit");
		productState = getIntent().getIntExtra("extra_product_state", 0);
		productId = getIntent().getIntExtra("extra_product_id", 0);
		productDesc = getIntent().getStringExtra("extra_product_desc");
		// -1 is used when the owner id extra is missing. The value is only passed on to the share
		// data.
		ownerUid = getIntent().getLongExtra("extra_product_owner_uid", -1L);
		// currentBonus is the bonus now in effect; lastModifyBonus is the latest edit. Both
		// default to 0, meaning none was set.
		currentBonus = getIntent().getDoubleExtra("extra_product_current_bonus", 0d);
		lastModifyBonus = getIntent().getDoubleExtra("extra_product_last_modify_bonus", 0d);
		needSettingRedPacket = getIntent().getBooleanExtra("extra_need_setting_red_packet", false);

		// Bonus ratios divide by the price, so a zero or missing price closes the screen before
		// any view is set up.
		if (productPrice == 0) {
			finish();
			return;
		}

		setupViews();
	}


	private void setupViews() {
		// The "publish success" banner shows only when the screen is entered from the product edit
		// screen.
		publishSuccessLayout.setVisibility(ProductEditActivityV2.class.getName().equals(getPACN()) ? View.VISIBLE
				: View.GONE);
		redPacketSettingLayout.setVisibility(needSettingRedPacket ? View.VISIBLE : View.GONE);
		redPacketAlreadySettingLayout.setVisibility(needSettingRedPacket ? View.GONE : View.VISIBLE);
		redPacketAlreadySettingLayout.setOnClickListener(promotionResultClickListener);
		getNavigationBarHelper().titleView.setText(R.string.text_promotion_setting);
		// Entered from publishing: the back button is hidden, a skip button just finishes, and the
		// switches are hidden with the bonus forced open. Entered elsewhere: a back button is
		// shown, the right button opens the promotion results, and both switches are visible.
		if (ProductEditActivityV2.class.getName().equals(getPACN())) {
			getNavigationBarHelper().titleView.setText(R.string.text_publish_success);
			getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightImageButton.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightButton.setText(R.string.text_skip);
			getNavigationBarHelper().rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 从发布商品页进入时隐藏开关
			bonusSettingSwitchLayout.setVisibility(View.GONE);
			// With the switch rows hidden, the forced open states below decide which sections
			// count on confirm.
			redPacketSettingSwitchLayout.setVisibility(View.GONE);
			// Red-packet defaults are a minimum of 0.1, a maximum of 1 and a total of 50. payTotal
			// is set by hand because the total watcher is attached only later in setupViews.
			if (needSettingRedPacket) {
				redPacketCutLine.setVisibility(View.VISIBLE);
				// 默认打开红包开关
				redPacketSwitchView.setOpened(true);
				minRedPacketEdit.setText("0.1");
				maxRedPacketEdit.setText("1");
				redPacketTotalEdit.setText("50");
				// These defaults pass validateRedPacket: 0.1 ≥ 0.1, 1 ≥ 1, 1 > 0.1, 50 ≥ 10 and 50
				// > 1.
				payTotal = 50;
				payTotalText.setText("￥50元");
			} else {
				redPacketSwitchView.setOpened(false);
			}
			bonusSettingCutLine.setVisibility(View.VISIBLE);
			bonusSwitchView.setOpened(true);
		} else {
			// Widens the left navigation area to 80dp, converted to pixels for the screen density.
			getNavigationBarHelper().leftLayout.getLayoutParams().width = DisplayUtil.dip2px(
					80.0F, getResources().getDisplayMetrics().density);
			getNavigationBarHelper().showBackButton();
			getNavigationBarHelper().rightImageButton.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightButton.setText(getResources().getString(R.string.text_promotion_result));
			getNavigationBarHelper().rightButton.setOnClickListener(promotionResultClickListener);
			// Same red-packet defaults as in the publish branch, but the switch row stays visible
			// so the seller can turn it off.
			if (needSettingRedPacket) {
				redPacketCutLine.setVisibility(View.GONE);
				redPacketSettingSwitchLayout.setVisibility(View.VISIBLE);
				// 默认打开红包开关
				redPacketSwitchView.setOpened(true);
				minRedPacketEdit.setText("0.1");
				maxRedPacketEdit.setText("1");
				redPacketTotalEdit.setText("50");
				payTotal = 50;
				payTotalText.setText("￥50元");
			} else {
				redPacketSwitchView.setOpened(false);
			}
			bonusSettingCutLine.setVisibility(View.GONE);
			bonusSettingSwitchLayout.setVisibility(View.VISIBLE);
			bonusSwitchView.setOpened(true);
		}

		// Progress 0..100 stands for a bonus ratio percent; updateBonusProgress and
		// onProgressChanged convert between the two.
		bonusSeekBar.setMax(100);
		bonusSeekBar.setOnSeekBarChangeListener(seekBarListener);

		bonusUnitText.setText("元/" + productUnit);
		// 默认选中
		selectedBonus = NumberUtils.getTwoDecimals(NumberUtils.mul(productPrice, defaultBonusRatio));
		// Default bonus is 30% of the price, rounded to two decimals and at least 0.1. For
		// example, a price of 100 gives 30.0, while a price of 0.2 gives 0.06, which is raised to
		// 0.1.
		if (selectedBonus < 0.1) {
			selectedBonus = 0.1d;
		}
		// Sets the bar for the default first; the block below may move it again for an existing
		// bonus.
		updateBonusProgress(selectedBonus);

		// 非首次发布或者有修改过
		if (currentBonus > 0 && lastModifyBonus > 0) {
			// Both bonuses positive and equal means there is no pending change, so the existing
			// bonus is preselected.
			if (currentBonus == lastModifyBonus) {
				selectedBonus = currentBonus;
				bonusLabelText.setText(R.string.text_bonus);
			}
			// 提示修改奖金
			if (currentBonus != lastModifyBonus) {
				// The bonuses differ: the bonus in effect is shown in its own row, and the pending
				// lastModifyBonus is preselected for editing.
				bonusLabelText.setText(R.string.text_modify_bonus_label);
				currentBonusLayout.setVisibility(View.VISIBLE);
				bonusCutLine.setVisibility(View.VISIBLE);
				currentBonusText.setText(currentBonus + "");
				currentBonusUnitText.setText("元/" + productUnit);
				selectedBonus = lastModifyBonus;
			}
			// Moves the bar to whichever bonus was chosen above.
			updateBonusProgress(selectedBonus);
		}

		// 提示文案从配置读取
		String sellMoneyTipSeller1 = AppConfig.sellMoneyTipSeller1;
		String sellMoneyTipSeller2 = AppConfig.sellMoneyTipSeller2;
		specText1.setText(sellMoneyTipSeller1);

		specText2.setText(sellMoneyTipSeller2);
		// bonusTextWatcher is not attached yet, so this setText does not run updateBonusProgress
		// again. The value is then re-parsed from the text, so selectedBonus matches what is
		// displayed.
		bonusEdit.setText(selectedBonus + "");
		bonusEdit.setSelection(bonusEdit.getText().length());
		selectedBonus = NumberUtils.getDouble(bonusEdit.getText(), 0);
		productNameText.setText(productName);
		FrescoUtils.setImageUrl(productPicture, productImage);
		// The price row shows a negotiable label for a zero price. The check in onCreate has
		// already closed the screen in that case.
		productPriceText.setText(productPrice == 0 ? "面议" : NumberUtils.toCommonPriceStyle(productPrice,
				productUnit));
		stockText.setText("库存 " + productStore + productUnit);
		// An empty stock hides the stock label but keeps its space in the layout.
		if (productStore == 0) {
			stockText.setVisibility(View.INVISIBLE);
		}

		// Two watchers are attached to the bonus box: one syncs the bar, and InputTextWatcher is
		// also attached to each money field below.
		bonusEdit.addTextChangedListener(bonusTextWatcher);
		bonusEdit.addTextChangedListener(new InputTextWatcher( bonusEdit));
		// Clicking the edit box clears the tracking flag, so typed values move the bar again after
		// a drag.
		bonusEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBarTracking = false;
			}
		});

		confirmButton.setOnClickListener(confirmClickListener);
		// The total watcher keeps payTotal and the displayed pay amount in step with every edit.
		redPacketTotalEdit.addTextChangedListener(payTotalTextWatcher);

		minRedPacketEdit.addTextChangedListener(new InputTextWatcher( minRedPacketEdit));

		maxRedPacketEdit.addTextChangedListener(new InputTextWatcher( maxRedPacketEdit));

		redPacketTotalEdit.addTextChangedListener(new InputTextWatcher( redPacketTotalEdit));

		// A single listener handles both switches by view id.
		bonusSwitchView.setOnStateChangedListener(switchStateListener);
		redPacketSwitchView.setOnStateChangedListener(switchStateListener);
	}

	/**
	 * 更新奖金进度条
	 */
	private void updateBonusProgress(double selectedBonus) {

		// Ratio is bonus ÷ price, clamped to 0.01..1, then turned into a whole percent. The factor
		// below truncates 100/99 to 1, so progress equals the percent. For example, a bonus of 30
		// on a price of 100 gives 30% and progress 30; a bonus of 0.5 on a price of 100 gives
		// 0.005, which is clamped to 1%.
		double bonusRatio = NumberUtils.div(selectedBonus, productPrice, 2, 4);
		if (bonusRatio <= minBonusRatio) {
			bonusRatio = minBonusRatio;
		} else if (bonusRatio >= maxBonusRatio) {
			bonusRatio = maxBonusRatio;
		}
		// The cast truncates, so a ratio of 0.337 shows as 33%.
		int percent = (int) NumberUtils.mul(bonusRatio, maxPercent);
		bonusScaleText.setText(percent + "%");
		int progress = (int) NumberUtils.div(100, 99d, 2, 4);
		progress = percent * progress;
		// Keeps the progress inside the bar's 0..100 range.
		if (progress <= 0) {
			bonusSeekBar.setProgress(0);
		} else if (progress >= 100) {
			bonusSeekBar.setProgress(100);
		} else {
			bonusSeekBar.setProgress(progress);
		}

	}

	/**
	 * 展示分享对话框
	 */
	private void showShareDialog(final String message, final String tip) {
		// Posted to mHandler, so the dialog is built on that handler's thread even when called
		// from a network or pay callback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Reuses one PromotionDialog per activity; the share and close listeners are set
				// again on every call.
				if (promotionDialog == null) {
					promotionDialog = new PromotionDialog(getMainActivity());
				}
				promotionDialog.setMessage(message).setTip(tip).setOnShareClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Share replaces the promotion dialog with a ShareDialog built from
						// PublishShareHelper. Closing that dialog finishes the activity, just as
						// closing the promotion dialog does.
						dialog.dismiss();
						// 进入分享信息首页
						PublishShareHelper publishHelper = new PublishShareHelper(ProductSettingRedPacketAndBonusActivity.this,
								getMainActivity()).setOnShareClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A statistics event is recorded for shares only when the screen
								// was entered right after publishing.
								if (ProductEditActivityV2.class.getName().equals(getPACN())) {
									getAppService().addStatisticsEvent("shareAfterSaveProductAndSetPromote",
											"发布商品设置推广后分享", 0, productId, 0, null, null);
								}
							}
						});
						publishHelper.setShareData("product", productName, productDesc, productId,
								ownerUid, productImage);
						new ShareDialog(ProductSettingRedPacketAndBonusActivity.this, publishHelper).setOnCloseClickListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).show();

					}
				}).setOnCloseClickListener(new DialogInterface.OnClickListener() {

					// Closing without sharing also ends the screen, so each result dialog is the
					// last step of the flow.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
			}
		});

	}

	/**
	 * 展示结果
	 * 
	 * @param success 推广红包是否设置成功
	 */
	private void showPublishResult(boolean success) {
		// The bare error message shows only when the red packet failed and no bonus was involved,
		// because there was no current bonus and the bonus switch was closed. Otherwise part of
		// the promotion succeeded, so product lists are refreshed and a combined message is shown.
		if (!success && currentBonus <= 0 && !bonusSwitchView.isOpened()) {
			getActivityHelper().showMessage("推广红包设置失败");
		} else {
			//发出广播
			EventBus.getDefault().post(new ProductRefreshEvent(true,true));

			// Stays empty for product states other than -2, -1 and 0, and for some success
			// combinations, so the dialog then shows only the tip.
			String message = "";
			// States -2 and -1 get "takes effect after product review passes" wording. State 0
			// wording depends on whether stock is above zero.
			switch (productState) {
			case -2:
			case -1: {
				// On success the message names a bonus "modified" when a current bonus existed,
				// "set" when the bonus switch is open, or red packet only.
				if (success) {
					message = currentBonus > 0 ? "推广红包设置成功\n销售奖金修改成功\n待商品审核通过后生效" : bonusSwitchView
							.isOpened() ? "推广红包设置成功\n销售奖金设置成功\n待商品审核通过后生效" : "推广红包设置成功\n待商品审核通过后生效";
				} else {
					if (currentBonus > 0) {
						// 红包设置失败，奖金修改成功
						message = "推广红包设置失败\n销售奖金修改成功\n待商品审核通过后生效";
					} else if (bonusSwitchView.isOpened()) {
						// 红包设置失败，奖金设置成功
						message = "推广红包设置失败\n销售奖金设置成功\n待商品审核通过后生效";
					}
				}
			}
				break;
			// In state 0 with stock, a modified bonus takes effect the next day while a new
			// promotion is live at once; without stock, everything waits until the product is
			// listed.
			case 0: {
				if (productStore > 0) {
					if (success) {
						message = currentBonus > 0 ? "推广红包设置成功\n销售奖金修改成功\n销售奖金次日生效" : bonusSwitchView
								.isOpened() ? "推广红包设置成功\n销售奖金设置成功\n推广已生效" : "推广红包设置成功\n推广已生效";
					} else {
						if (currentBonus > 0) {
							// 红包设置失败，奖金修改成功
							message = "推广红包设置失败\n销售奖金修改成功\n销售奖金次日生效";
						} else if (bonusSwitchView.isOpened()) {
							// 红包设置失败，奖金设置成功，推广生效
							message = "推广红包设置失败\n销售奖金设置成功\n推广已生效";
						}
					}
				} else {
					if (success) {
						if (currentBonus > 0) {
							message = "推广红包设置成功\n销售奖金修改成功\n待商品上架后生效";
						} else if (bonusSwitchView.isOpened()) {
							message = "推广红包设置成功\n销售奖金设置成功\n待商品上架后生效";
						}
					} else {
						if (currentBonus > 0) {
							// 红包设置失败，奖金修改成功
							message = "推广红包设置失败\n销售奖金修改成功\n待商品上架后生效";
						} else if (bonusSwitchView.isOpened()) {
							// 红包设置失败，奖金设置成功
							message = "推广红包设置失败\n销售奖金设置成功\n待商品上架后生效";
						}
					}
				}
			}
				break;
			// Any other state gets no message text.
			default:
				break;
			}
			// The second argument is the tip line inviting the seller to share the product.
			showShareDialog(message, "分享商品试试推广效果吧");
		}
	}

	/**
	 * 充值奖金验证
	 */
	private boolean validateBonus() {
		// The checks run in order, and the first failure shows a prompt and writes a corrected
		// bonus back to the box and bar. Zero passes in most cases, meaning "no bonus".
		boolean valid = false;
		// Outside the publish flow, with no bonus in effect, an empty bonus is rejected because
		// there would be nothing to set.
		if (!ProductEditActivityV2.class.getName().equals(getPACN()) && currentBonus <= 0
				&& selectedBonus == 0) {
			getActivityHelper().showToast(R.string.text_please_write_bonus);
		} else if (selectedBonus < 0.1 && selectedBonus != 0) {
			// Bonuses below 0.1 are reset to the pending lastModifyBonus if one differs from the
			// current bonus, otherwise to 0.1.
			getActivityHelper().showToast(R.string.text_seeting_bonus_error_1);
			if (currentBonus > 0 && lastModifyBonus > 0 && currentBonus != lastModifyBonus) {
				selectedBonus = lastModifyBonus;
			} else {
				selectedBonus = 0.1d;
			}
			bonusEdit.setText(selectedBonus + "");
			updateBonusProgress(selectedBonus);
		} else if (selectedBonus < NumberUtils.getTwoDecimals(NumberUtils.mul(productPrice, minBonusRatio))
				&& selectedBonus != 0) {
			getActivityHelper().showMessage(
					getString(R.string.text_seeting_bonus_error_2, (int) NumberUtils.mul(minBonusRatio, 100)
							+ "%"));
			// The minimum is 1% of the price, rounded to two decimals. For example, with a price
			// of 50 the minimum is 0.5, so an entered 0.3 is reset to 0.5.
			selectedBonus = NumberUtils.getTwoDecimals(NumberUtils.mul(productPrice, minBonusRatio));
			bonusEdit.setText(selectedBonus + "");
			updateBonusProgress(selectedBonus);
		} else if (selectedBonus > productPrice) {
			// A bonus above the unit price is capped to the price itself.
			getActivityHelper().showToast(R.string.text_seeting_bonus_error_3);
			selectedBonus = productPrice;
			bonusEdit.setText(selectedBonus + "");
			updateBonusProgress(selectedBonus);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 是否未填推广红包
	 * 
	 * @return true為未填紅包
	 */
	private boolean isRedPacketEmpty() {
		// Also refreshes minRedPacket and maxRedPacket from the boxes. Unparsable or empty text
		// counts as 0, and payTotal comes from the total watcher.
		minRedPacket = NumberUtils.getDouble(minRedPacketEdit.getText().toString().trim(), 0.0);
		maxRedPacket = NumberUtils.getDouble(maxRedPacketEdit.getText().toString().trim(), 0);
		// True only when the minimum, the maximum and the total are all zero.
		return minRedPacket == 0 && maxRedPacket == 0 && payTotal == 0;
	}

	/**
	 * Validates the red-packet inputs in order and shows the first failing rule: a minimum of at
	 * least 0.1, a maximum of at least 1 and above the minimum, and a total of at least 10 and
	 * above the maximum.
	 */
	private boolean validateRedPacket() {
		boolean valid = false;
		String sMin = minRedPacketEdit.getText().toString().trim();
		String sMax = maxRedPacketEdit.getText().toString().trim();
		String sSum = redPacketTotalEdit.getText().toString().trim();

		// The parsed values are stored in fields because showPayDialog sends them later.
		minRedPacket = NumberUtils.getDouble(sMin, 0.0);
		maxRedPacket = NumberUtils.getDouble(sMax, 0);

		// Filling only the total gets its own message before the per-field checks run.
		if (StringUtils.isEmpty(sMin) && StringUtils.isEmpty(sMax) && StringUtils.isNotEmpty(sSum)) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_9));
		} else if (StringUtils.isEmpty(sMin)) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_7));
		} else if (minRedPacket < 0.1) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_1));
		} else if (StringUtils.isEmpty(sMax)) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_8));
		} else if (maxRedPacket < 1) { // 最小为1元
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_2));
		} else if (maxRedPacket <= minRedPacket) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_3));
		} else if (StringUtils.isEmpty(sSum)) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_6));
		} else if (payTotal < 10) {
			// The total is checked through payTotal, which the watcher parsed, not by parsing sSum
			// here.
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_4));
		} else if (payTotal <= maxRedPacket) {
			getActivityHelper().showMessage(getResources().getString(R.string.setting_red_packet_error_5));
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Shows the pay dialog for payTotal; the real submission happens in onPay after the user picks
	 * a pay type.
	 */
	private void showPayDialog() {
		PayDialog.OnPayListener payListener = new PayDialog.OnPayListener() {

			@Override
			public void onPay(int payType) {

				// The bonus is submitted before the red packet: the selected bonus and its
				// discounted amount, or zero to clear an existing bonus when the switch is closed.
				// The null callback means this result is not reported to the user.
				if (bonusSwitchView.isOpened()) {
					getAppService().setProductSellMoney(productId, selectedBonus,
							NumberUtils.getTwoDecimals(NumberUtils.mul(selectedBonus, AppConfig.sellMoneyDiscount)), null);
				} else if (currentBonus > 0) { // 若未设置销售奖金
					getAppService().setProductSellMoney(productId, 0, 0, null);
				}
				// The handler reports success or failure into showPublishResult and is stored so
				// onActivityResult and PayResultEvent can reach it.
				shareHelper = new ResultHandler(ProductSettingRedPacketAndBonusActivity.this, payType,
						new ResultHandler.ResultCallback() {

							@Override
							public void onSuccess() {
								showPublishResult(true);

							}

							@Override
							public void onFailure() {
								// 红包设置失败
								showPublishResult(false);
							}
						}, false, 1);
				shareHelper.setEnabled(true);
				// The red-packet request carries the pool total, the per-packet range and the
				// chosen pay type, with the handler as its callback.
				getAppService().setProductRedPacket(productId, payTotal, minRedPacket, maxRedPacket, payType, shareHelper);
			}
		};

		// Hides the keyboard, which would otherwise sit over the pay dialog.
		getActivityHelper().hideInputMethod(redPacketTotalEdit);
		PayDialog payDialog = new PayDialog(this, payTotal,
				payListener);
		// Pay options are set only when the current app id is nonzero; otherwise the dialog keeps
		// its defaults.
		if(App20Utils.getCurrentAppId()!= 0) {
			  payDialog.setPayOptions(true, MultiAppConfigInfo.WXPayEnable,true);
        } 

		payDialog.show();    
	}


	/**
	 * EventBus handler, named by that library's convention for delivery on the main thread, that
	 * receives pay results returned as PayResultEvent.
	 */
	public void onEventMainThread(PayResultEvent event) {
		// Ignored unless a pay was started here, because shareHelper is set only in onPay.
		if (event != null && event.resp != null && shareHelper != null) {
			// Error codes -3 and -2 report pay result 1 and a failed outcome; code 0 reports 0 and
			// success. Other codes are ignored.
			switch (event.resp.errCode) {
			case -3:
				shareHelper.onPayResult(1);
				showPublishResult(false);
				break;
			case -2:
				shareHelper.onPayResult(1);
				showPublishResult(false);
				break;
			case 0:
				shareHelper.onPayResult(0);
				showPublishResult(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens MyProductResultActivity for this product. It is used by the "already set" row and the
	 * right navigation button.
	 */
	private final View.OnClickListener promotionResultClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProductSettingRedPacketAndBonusActivity.this, MyProductResultActivity.class);
			intent.putExtra("extra_product_id", productId);
			startActivity(intent);
		}
	};

	/**
	 * Opening either switch shows its input section and enables confirm.
	 */
	private final SwitchView.OnStateChangedListener switchStateListener = new SwitchView.OnStateChangedListener() {
		@Override
		public void onOpened(SwitchView v) {
			switch (v.getId()) {
			case R.id.bonus_setting_switch_view: {
				bonusSwitchControlLayout.setVisibility(View.VISIBLE);
			}
				break;
			case R.id.red_packet_setting_switch_view: {
				redPacketSwitchControlLayout.setVisibility(View.VISIBLE);
			}
				break;
			default:
				break;
			}
			// Confirm is enabled as soon as any switch is open.
			if (bonusSwitchView.isOpened() || redPacketSwitchView.isOpened()) {
				confirmButton.setEnabled(true);
			}
		}

		@Override
		public void onClosed(SwitchView v) {
			switch (v.getId()) {
			case R.id.bonus_setting_switch_view: {
				bonusSwitchControlLayout.setVisibility(View.GONE);
			}
				break;
			case R.id.red_packet_setting_switch_view: {
				redPacketSwitchControlLayout.setVisibility(View.GONE);
			}
				break;
			default:
				break;
			}
			// Confirm is disabled only when no bonus is in effect and both switches are closed.
			// With an existing bonus it stays enabled so the bonus can be cancelled.
			if (currentBonus <= 0 && !bonusSwitchView.isOpened() && !redPacketSwitchView.isOpened()) {
				confirmButton.setEnabled(false);
			}
		}
	};

	/**
	 * 确定按键事件
	 * 设置了推广红包时需要支付，只设置销售奖金时直接提交
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

		// The red-packet path runs when its switch is open and either some red-packet value is
		// filled or the screen was not entered from publishing; it always needs payment. Otherwise
		// only the bonus is handled: it is submitted, or cancelled after confirmation.
		@Override
		public void onClick(View v) {
			// 从发布商品页进入且未设置奖金和红包时直接关闭
			if(ProductEditActivityV2.class.getName().equals(getPACN()) &&  currentBonus == 0 && selectedBonus ==0
					&&  isRedPacketEmpty() ){
				// Skipping with nothing set just closes the screen after publishing.
				ProductSettingRedPacketAndBonusActivity.this.finish();
				return;
			}
			// 有设红包；从发布商品页进入且红包未填时按未设红包处理
			if(redPacketSwitchView.isOpened() && (!redPacketSwitchView.isOpened() || !isRedPacketEmpty()
					|| !ProductEditActivityV2.class.getName().equals(getPACN()))){
				//有填红包
				//检查奖金设置是否有打开，并检查其合法性如是否大于0.1
				if(bonusSwitchView.isOpened()){
					   // Both bonus and red packet must pass validation before anything is paid.
					   if(!validateBonus()){
		  					return;
		  				}
					if(!validateRedPacket()){
	  					return;
					}
					 
					 // A bonus under 5% of the price asks the user to confirm before paying. For
					 // example, 2 on a price of 100 gives 2%, so the dialog appears; "modify" just
					 // closes it.
					 if ((int) NumberUtils.mul(NumberUtils.div(selectedBonus, productPrice, 2, 4), 100) < 5
			                    && selectedBonus != 0) {
							// Confirming here still goes to payment; the bonus itself is submitted
							// inside onPay.
							MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity())
			                            .setMessage(R.string.setting_bonus_too_low).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                                @Override
			                                public void onClick(DialogInterface dialog, int which) {
			                                    dialog.dismiss();
			                                    showPayDialog();
			                                }
			                            }).setNegativeButton("修改", new DialogInterface.OnClickListener() {
			                            @Override
			                            public void onClick(DialogInterface dialog, int which) {
			                                dialog.dismiss();
			                            }
			                        });
			                // Returns so that payment waits for the dialog choice.
			                messageDialogBuilder.setButtonTextColor(getResources().getColor(R.color.trend_name_color)).show();
			                return;

			            } else {
			                showPayDialog();
			            }
				}else {
					// With the bonus switch closed, only the red packet is validated.
					if( !validateRedPacket()){
						return;
					}
					// An existing bonus will be cleared in onPay, so the user first confirms
					// removing it.
					if(currentBonus>0){
						 // Confirming opens the pay dialog, and onPay then also clears the
						 // existing bonus.
						 new MessageDialogBuilder(getMainActivity())
		                    .setMessage(R.string.setting_bonus_empty).setPositiveButton(null, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            showPayDialog();
		                            dialog.dismiss();
		                        }
		                    }).setNegativeButton(null, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                }).show();
					}else{
						// No bonus in effect and none chosen, so the payment covers the red packet
						// alone.
						showPayDialog();
					}
				}
			}
			else{
				//没有设置推广红包
					//检查奖金设置是否有打开，并检查其合法性如是否大于0.1
					if(bonusSwitchView.isOpened()){
						// Bonus-only path: no payment, and the result arrives through
						// appServiceCallback.
						if(!validateBonus()){
		  					return;
		  				}
					   // 非发布商品页进入时奖金为0，提示取消奖金
						if(!ProductEditActivityV2.class.getName().equals(getPACN()) && selectedBonus == 0 ){
							 // A zero bonus outside the publish flow means cancelling the bonus:
							 // after confirmation, zero is sent and the screen closes on success.
							 new MessageDialogBuilder(getMainActivity())
										.setMessage(R.string.setting_bonus_empty).setPositiveButton(null, new DialogInterface.OnClickListener() {
				                                @Override
				                                public void onClick(DialogInterface dialog, int which) {
				 									// This cancel request uses its own callback, with no
				 									// progress dialog and no share dialog.
				 									getAppService().setProductSellMoney(productId, 0, 0, new JsonCallback() {
														public void handleResponse(ApiResponse response,
																ServiceCallback.ResponseInfo info) throws Exception {
															if(response.isSuccess()){
										    					getActivityHelper().showToast(R.string.text_cancel_bonus);
										    					finish();
					    									}
														}

														@Override
														public void onFinish(Object response, ServiceCallback.ResponseInfo info)
																throws Exception {
															handleResponse((ApiResponse) response, info);
														}
													});
				                                    dialog.dismiss();
				                                }
				                            }).setNegativeButton(null, new DialogInterface.OnClickListener() {
				                            @Override
				                            public void onClick(DialogInterface dialog, int which) {
				                                dialog.dismiss();
				                            }
				                        }).show();
							return;
						}
						// Same 5% warning as on the pay path, but confirming submits the bonus
						// directly.
						if ((int) NumberUtils.mul(NumberUtils.div(selectedBonus, productPrice, 2, 4), 100) < 5
			                    && selectedBonus != 0) {
							MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity())
			                            .setMessage(R.string.setting_bonus_too_low).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                                @Override
			                                public void onClick(DialogInterface dialog, int which) {
			                                    dialog.dismiss();													
			                                    // Sends the bonus and its discounted amount,
			                                    // computed with AppConfig.sellMoneyDiscount and
			                                    // rounded to two decimals.
			                                    getAppService().setProductSellMoney(productId, selectedBonus,
												                            	 NumberUtils.getTwoDecimals(NumberUtils.mul(selectedBonus,
												                                         AppConfig.sellMoneyDiscount)), appServiceCallback);
			                                }
			                            }).setNegativeButton("修改", new DialogInterface.OnClickListener() {
			                            @Override
			                            public void onClick(DialogInterface dialog, int which) {
			                                dialog.dismiss();
			                            }
			                        });
			                messageDialogBuilder.setButtonTextColor(getResources().getColor(R.color.trend_name_color)).show();
			                return;

			            } else {
								// No warning needed, so the bonus is submitted at once.
								getAppService().setProductSellMoney(productId, selectedBonus,
			                        	 NumberUtils.getTwoDecimals(NumberUtils.mul(selectedBonus,
			                                 AppConfig.sellMoneyDiscount)), appServiceCallback);
			            }
					}
					else{
							 // Both switches closed: confirming clears the bonus by sending zero,
							 // then closes the screen on success.
							 new MessageDialogBuilder(ProductSettingRedPacketAndBonusActivity.this)
			                    .setMessage(R.string.setting_bonus_empty).setPositiveButton(null, new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	// Any failure response is ignored here, so the screen
			                        	// stays open with no message.
			                        	getAppService().setProductSellMoney(productId, 0, 0, new JsonCallback() {
											public void handleResponse(ApiResponse response,
													ServiceCallback.ResponseInfo info) throws Exception {
												if(response.isSuccess()){
							    					getActivityHelper().showToast(R.string.text_cancel_bonus);
							    					finish();
		    									}
											}

											@Override
											public void onFinish(Object response, ServiceCallback.ResponseInfo info)
													throws Exception {
												handleResponse((ApiResponse) response, info);
											}
										});
			                            dialog.dismiss();
			                        }
			                    }).setNegativeButton(null, new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                    }
			                }).show();
					}
			}
		}
	};
	
	
	/**
	 * Callback for bonus-only submissions. It shows a progress dialog while the request runs and
	 * then shows the result or the error.
	 */
	private final JsonCallback appServiceCallback = new JsonCallback() {
	
		@Override
		public void onStart() {
			// The progress dialog opened here is dismissed in both handleResponse and onError.
			getActivityHelper().showProgressDialog(R.string.text_please_wait);
		}
		
		// onFinish passes the raw response here after casting it to ApiResponse.
		public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
			getActivityHelper().dismissProgressDialog();
			
			// On success product lists are refreshed, and a message chosen by product state and by
			// whether a bonus already existed is shown with the share prompt.
			if(response.isSuccess()){
				//发出广播
				EventBus.getDefault().post(new ProductRefreshEvent(true,true));

				String message = "";
				// The switch has no default case, so states other than -2, -1 and 0 show an empty
				// message.
				switch (productState) {
				case -2:
				case -1: {
					message = currentBonus > 0 ? "销售奖金修改成功\n待商品审核通过后生效" : "销售奖金设置成功\n待商品审核通过后生效";
				}
					break;
				case 0: {
					if (productStore > 0) {
						message = currentBonus > 0 ? "销售奖金修改成功\n次日生效" : "销售奖金设置成功\n推广已生效";
					} else {
						message = currentBonus > 0 ? "销售奖金修改成功\n待商品上架后生效" : "销售奖金设置成功\n待商品上架后生效";
					}
				}
					break;
				}
				showShareDialog(message, "分享商品试试推广效果吧");
			}else{
				// A server-supplied message is preferred; otherwise a generic "bonus setting
				// failed" text is shown.
				if(StringUtils.isNotEmpty(response.message)) {
					getActivityHelper().showMessage(response.message);
				} else {
					getActivityHelper().showMessage("销售奖金设置失败");
				}
			}
		}

		@Override
		public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
			handleResponse((ApiResponse) response, info);
		}
		
		@Override
		public void onComplete() {
			super.onComplete();
		}
		
		@Override
		public void onError(Exception error) {
			// Errors close the progress dialog and leave reporting to the activity helper.
			getActivityHelper().dismissProgressDialog();
			getActivityHelper().handleException(error);
		}
		
	};

	/**
	 * Keeps the bar, the percent label and the bonus box in step during drags.
	 */
	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the bar below a bonus of 0.1 warns the user and snaps the bonus back to
			// 0.1.
			if (selectedBonus < 0.1) {
				getActivityHelper().showToast(R.string.text_seeting_bonus_error_1);
				selectedBonus = 0.1;
				// The flag is cleared during the update so setProgress is not read back as a drag
				// and the watcher re-parses the new text. It is set again afterwards.
				seekBarTracking = false;
				updateBonusProgress(selectedBonus);
				bonusEdit.setText(selectedBonus + "");
				// The flag stays true after a drag until the edit box is clicked.
				seekBarTracking = true;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Hides the keyboard so it does not cover the bar during the drag.
			seekBarTracking = true;
			getActivityHelper().hideSoftInput((View) bonusEdit);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags change the bonus; programmatic setProgress calls made while the flag is
			// false are ignored.
			if (seekBarTracking) {
				// Maps progress 0..100 to a percent of 1..100 as progress × 99/100 + 1, truncated.
				// For example, progress 50 gives 50.5, truncated to 50%.
				int percent = (int) NumberUtils.add(
						NumberUtils.mul(NumberUtils.div(99, 100, 2, 4), seekBar.getProgress()), 1);
				// The bonus is that percent of the price, rounded to two decimals. For example,
				// 50% of a price of 80 gives 40.0.
				selectedBonus = NumberUtils.getTwoDecimals(NumberUtils.mul(productPrice,
						NumberUtils.div(percent, 100, 2, 4)));
				bonusScaleText.setText(percent + "%");
				bonusEdit.setText(selectedBonus + "");
			}
		}
	};

	/**
	 * 奖金输入框文本改变事件
	 */
	private final TextWatcher bonusTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Moves the cursor to the end on every change, including text set by code.
			bonusEdit.setSelection(bonusEdit.getText().length());
			// Typed text is parsed into selectedBonus, with unparsable text counting as 0, and
			// moves the bar.
			if (!seekBarTracking) { // 不在滑动SeekBar时，相应文本变化
				selectedBonus = NumberUtils.getDouble(s.toString(), 0d);
				updateBonusProgress(selectedBonus);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 转账金额输入框文本改变事件
	 */
	private final TextWatcher payTotalTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty or unparsable text makes payTotal 0.
			payTotal = NumberUtils.getDouble(s.toString().trim(), 0);
			// The label shows the raw typed text, not the parsed value, between the currency sign
			// and the unit.
			payTotalText.setText(StringUtils.isEmpty(s.toString().trim()) ? "￥0元" : "￥" + s + "元");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
