/*
 * Hosts the desktop pager and three floating buttons, and switches between a trial state and a
 * full-access state based on an in-app purchase. The inventory query, a finished purchase or a
 * purchases-updated broadcast decides whether paging is enabled, ads are shown and which icon the
 * desktops button gets. Most button and dialog actions post event objects on the application bus,
 * usually tagged with the current pager index as the desktop id. Storage-writing actions first
 * request a runtime permission, and the answer comes back in onRequestPermissionsResult keyed by
 * request code.
 */
package com.ixlefen.abcnotes.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.billing.util.IabBroadcastReceiver;
import com.ixlefen.abcnotes.billing.util.IabHelper;
import com.ixlefen.abcnotes.billing.util.IabResult;
import com.ixlefen.abcnotes.billing.util.Inventory;
import com.ixlefen.abcnotes.billing.util.Purchase;
import com.ixlefen.abcnotes.model.Desktop;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.ui.adapter.DesktopPagerAdapter;
import com.ixlefen.abcnotes.ui.dialog.DesktopBgDialogBuilder;
import com.ixlefen.abcnotes.ui.dialog.DesktopDialogBuilder;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.AppKeyHelper;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.DesktopUtils;
import com.ixlefen.abcnotes.util.StickerUtils;
import com.ixlefen.abcnotes.util.event.OnAdEvent;
import com.ixlefen.abcnotes.util.event.PaymentStateChangedEvent;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventDefSticker;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventReload;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventRename;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSaveAsImage;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSaveCurrentSticker;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSendEmail;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventUpdBg;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventUpdUrlBg;
import com.ixlefen.abcnotes.view.CustomViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Implements the background dialog, desktops dialog and billing broadcast callbacks, so those
 * components call back into this activity.
 */
public class MainActivity extends Activity implements DesktopBgDialogBuilder.DialogListener,
		DesktopDialogBuilder.DesksDialogListener, IabBroadcastReceiver.IabBroadcastListener {

    // Debug tag, for logging
    public static final String TAG = "MainActivity";
	// SKUs for our products: the premium upgrade
    private static final String SKU_UNLOCK = "com.ixlefen.abcnotes.unlock";

	/**
	 * Request codes for the runtime permission requests; onRequestPermissionsResult uses them to
	 * choose which event to send once access is granted.
	 */
	public static final int PERMISSIONS_REQUEST_SAVE_STICKER_IMAGE = 0;
	public static final int PERMISSIONS_REQUEST_SAVE_DESKTOP_IMAGE = 1;
	public static final int PERMISSIONS_REQUEST_EXTERNAL_DESKTOP_IMAGE = 2;
	/**
	 * Lets anonymous listeners and tasks pass the activity, where `this` would mean the inner
	 * object.
	 */
	private Activity activity = this;

	@Bind(R.id.fab_new_sticker)
	FloatingActionButton fabNewSticker;
	@Bind(R.id.fab_desktops)
	FloatingActionButton fabDesktops;
	@Bind(R.id.fab_settings)
	FloatingActionButton fabSettings;
	@Bind(R.id.adView)
	AdView mAdView;
	@Bind(R.id.pager)
	CustomViewPager viewPager;

	/**
	 * Created in onCreate and refreshed through notifyDataSetChanged whenever the access state
	 * flips.
	 */
	private DesktopPagerAdapter mPagerAdapter;

	/**
	 * Null after onDestroy; onActivityResult checks for that before using it.
	 */
	private IabHelper mHelper;
	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Set only when ads are active; it posts the delayed ad load.
	 */
	private Handler adHandler;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The helper is built with the app's public key and setup starts at once; the inventory
		// result that follows decides the access state.
		mHelper = new IabHelper(this, AppKeyHelper.getBase64PublicKey());
		setupIabHelper();

		// Phones are locked to portrait; devices whose resources flag them as tablets may rotate.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (!tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);
		// Must follow setContentView, because binding looks up the views in the inflated layout.
		ButterKnife.bind(this);

		mPagerAdapter = new DesktopPagerAdapter(getFragmentManager());
		viewPager.setAdapter(mPagerAdapter);

		// Paging starts from the stored access flag; the inventory query may change it later.
		if(AccessUtils.isFullAccess()){
			viewPager.setPagingEnabled(true);
		}else{
			viewPager.setPagingEnabled(false);
		}
    }

	private void setupAd(){
		// When ads are not active nothing happens, and adHandler stays unset.
		if (AccessUtils.isAdsActive()) {
			mAdView.setVisibility(View.VISIBLE);
			// Called before loading so the buttons make room if the ad view already has a height.
			// With a height of zero no margin check passes and nothing moves.
			onEnablingAd();
			/*load the ad after a short delay*/
			adHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Runs on the main thread one second after setupAd, triggered by the empty
					// message sent below.
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
					//Re-adjust the buttons once the ad is loaded
					mAdView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							onEnablingAd();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
						}

						@Override
						public void onAdOpened() {
						}
					});
					return true;
				}
			});
			// The message code 0 is ignored by the callback; 1000 is the delay in milliseconds.
			adHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Lifts each button above the ad by adding the ad height to its bottom margin, but only while
	 * the margin is still smaller than that height, so repeated calls do not stack. Example: a
	 * margin of 16 with an ad 50 tall becomes 66, and a second call leaves 66 alone. The bus event
	 * is sent only when the ad view is visible.
	 */
	private void onEnablingAd() {
		if (mAdView.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams paramsNewSticker = (RelativeLayout.LayoutParams) fabNewSticker.getLayoutParams();
			if (paramsNewSticker.bottomMargin < mAdView.getHeight()) {
				paramsNewSticker.bottomMargin = mAdView.getHeight() + paramsNewSticker.bottomMargin;
				fabNewSticker.setLayoutParams(paramsNewSticker);
			}
			RelativeLayout.LayoutParams paramsDesktops = (RelativeLayout.LayoutParams) fabDesktops.getLayoutParams();
			if (paramsDesktops.bottomMargin < mAdView.getHeight()) {
				paramsDesktops.bottomMargin = mAdView.getHeight() + paramsDesktops.bottomMargin;
				fabDesktops.setLayoutParams(paramsDesktops);
			}
			RelativeLayout.LayoutParams paramsSettings = (RelativeLayout.LayoutParams) fabSettings.getLayoutParams();
			if (paramsSettings.bottomMargin < mAdView.getHeight()) {
				paramsSettings.bottomMargin = mAdView.getHeight() + paramsSettings.bottomMargin;
				fabSettings.setLayoutParams(paramsSettings);
			}
			OnAdEvent event = new OnAdEvent();
			App.getInstance().getBus().send(event);
		}
	}

	/**
	 * Reverses onEnablingAd by subtracting the ad height from any margin at least that large, so
	 * 66 with a 50-tall ad returns to 16. Smaller margins are left as they are.
	 * prepareFullAccessState calls this before hiding the ad view.
	 */
	private void onDisablingAd() {
		RelativeLayout.LayoutParams paramsNewSticker = (RelativeLayout.LayoutParams) fabNewSticker.getLayoutParams();
		if (paramsNewSticker.bottomMargin >= mAdView.getHeight()) {
			paramsNewSticker.bottomMargin = paramsNewSticker.bottomMargin - mAdView.getHeight();
			fabNewSticker.setLayoutParams(paramsNewSticker);
		}
		RelativeLayout.LayoutParams paramsDesktops = (RelativeLayout.LayoutParams) fabDesktops.getLayoutParams();
		if (paramsDesktops.bottomMargin >= mAdView.getHeight()) {
			paramsDesktops.bottomMargin = paramsDesktops.bottomMargin - mAdView.getHeight();
			fabDesktops.setLayoutParams(paramsDesktops);
		}
		RelativeLayout.LayoutParams paramsSettings = (RelativeLayout.LayoutParams) fabSettings.getLayoutParams();
		if (paramsSettings.bottomMargin >= mAdView.getHeight()) {
			paramsSettings.bottomMargin = paramsSettings.bottomMargin - mAdView.getHeight();
			fabSettings.setLayoutParams(paramsSettings);
		}
		OnAdEvent event = new OnAdEvent();
		App.getInstance().getBus().send(event);
	}

	private void setupIabHelper(){
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A failed setup is only logged; the receiver is still registered and the
				// inventory query still attempted below.
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				// Dynamically register for broadcast messages about updated purchases.
				mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				// Get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// Only one async helper operation may run at a time; if one is already
					// running, this query is skipped and the trace printed.
					mHelper.queryInventoryAsync(mQueryFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// Reconciles the stored access flag with what the store reports. Owning the unlock SKU
		// grants full access if it is not already set. Not owning it reverts a full-access flag to
		// trial, or starts ads when already on trial. A failed query changes nothing, so ads are
		// not set up from here in that case.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (!result.isFailure()) {
				if (inventory.hasPurchase(SKU_UNLOCK)) {
					if(!AccessUtils.isFullAccess()) {
						AccessUtils.setFullAccess(true);
						prepareFullAccessState();
					}
				} else {
					if (AccessUtils.isFullAccess()) {
						prepareTrialAccessState();
					}else{
						setupAd();
					}
				}
			}
		}

	};


	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure is logged and ignored; a successful purchase of any SKU other than the unlock
		// one does nothing.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else if (purchase.getSku().equals(SKU_UNLOCK)) {
				Log.d(TAG, "Unlock: " + result);
				AccessUtils.setFullAccess(true);
				prepareFullAccessState();

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}

		if (mHelper != null) {
			try {
				// dispose may throw while an async operation is in progress; the exception is
				// ignored and the helper dropped anyway.
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
			// Nulling the helper makes onActivityResult return early after destruction.
			mHelper = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//keep the soft keyboard hidden when the activity resumes
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
		// Pass on the activity result to the helper for handling
		if (mHelper == null) return;
		// The helper gets the result first, which is how the purchase flow started in
		// purchaseFullVersion reaches mPurchaseFinishedListener. Results it does not claim get the
		// default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Either sends the URL-background event at once or asks for storage permission. In the second
	 * case the event is sent later from onRequestPermissionsResult, and only if granted.
	 */
	private void tryToLoadDesktopBgUrl() {
		// Permission.WRITE_EXTERNAL_STORAGE is  PROTECTION_DANGEROUS
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			// No explanation needed, we can request the permission.

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSIONS_REQUEST_EXTERNAL_DESKTOP_IMAGE);
		} else {
			// Permission has already been granted
			sendUpdateUrlBackgroundEvent();
		}
	}

	@OnClick(R.id.fab_new_sticker)
	public void fabNewSticker(){
		sendNewStickerEvent();
	}


	/**
	 * The current pager index serves as the desktop id, so the event targets the visible desktop.
	 * The same holds for the send methods below, except sendReloadDesktopEvent, which takes the id
	 * from its caller.
	 */
	private void sendNewStickerEvent(){
		DesktopEventDefSticker event = new DesktopEventDefSticker();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void sendUpdateUrlBackgroundEvent(){
		DesktopEventUpdUrlBg event = new DesktopEventUpdUrlBg();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void sendDesktopByEmailEvent(){
		DesktopEventSendEmail event = new DesktopEventSendEmail();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void sendDesktopSaveAsImageEvent(){
		DesktopEventSaveAsImage event = new DesktopEventSaveAsImage();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void sendUpdateBackgroundEvent(String bg){
		DesktopEventUpdBg event = new DesktopEventUpdBg();
		event.setDesktopId(viewPager.getCurrentItem());
		event.setBackground(bg);
		App.getInstance().getBus().send(event);
	}

	private void sendSaveCurrentStickerEvent() {
		DesktopEventSaveCurrentSticker event = new DesktopEventSaveCurrentSticker();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void sendReloadDesktopEvent(int desktopId){
		DesktopEventReload event = new DesktopEventReload();
		event.setDesktopId(desktopId);
		App.getInstance().getBus().send(event);
	}

	/**
	 * Carries no data; listeners learn only that the access state changed.
	 */
	private void sendPaymentStateChangedEvent(){
		PaymentStateChangedEvent event = new PaymentStateChangedEvent();
		App.getInstance().getBus().send(event);
	}
	@OnClick(R.id.fab_settings)
	public void fabSettings(){
		Log.d(TAG, "fabSettings");

		// The full and trial menus read different string arrays, so the same position means
		// different actions: position 1 saves an image on trial but emails all desktops with full
		// access. Reordering either array requires changing the matching switch.
		if(AccessUtils.isFullAccess()){
			new MaterialDialog.Builder(this)
					.title(R.string.title_dialog_actions)
					.items(R.array.desktop_actions_full)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
							switch (position) {
								case 0:
									sendDesktopByEmailEvent();
									break;
								case 1:
									sendAllDesktops();
									break;
								case 2:
									trySaveDesktopAsImage();
									break;
								case 3:
									changeDesktopBg();
									break;
								case 4:
									renameDesktop();
									break;
								case 5:
									openAbout();
								default:
									break;
							}
						}
					})
					.show();
		}else{
			new MaterialDialog.Builder(this)
					.title(R.string.title_dialog_actions)
					.items(R.array.desktop_actions_trail)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
							switch (position) {
								case 0:
									sendDesktopByEmailEvent();
									break;
								case 1:
									trySaveDesktopAsImage();
									break;
								case 2:
									changeDesktopBg();
									break;
								case 3:
									openAbout();
								default:
									break;
							}
						}
					})
					.show();
		}
	}

	/**
	 * Builds one plain-text body from every desktop on a background thread, then opens an email
	 * chooser with it on the main thread.
	 */
	private void sendAllDesktops() {
		AsyncTask<Void, Void, Intent> collectDesktopToStringTask = new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				List<Desktop> desktops = DesktopUtils.getAllDesktops(MainActivity.this.activity, DesktopUtils.getDesktopsCount());
				StringBuilder builder = new StringBuilder();
				for (Desktop desktopData : desktops) {
					StringBuilder desktopBuilder = new StringBuilder();
					for (Sticker sticker : desktopData.getStickers()) {
						// Stickers with null or blank text are skipped, and a desktop with none
						// left is omitted entirely, header included.
						if (sticker.getText() == null || sticker.getText().trim().isEmpty()){
							continue;
						}
						desktopBuilder.append(StickerUtils.stickerToText(sticker));
						desktopBuilder.append("\n");
						desktopBuilder.append("------------------------------------------------");
						desktopBuilder.append("\n");
					}
					if (desktopBuilder.length() > 0) {
						// A named desktop gets its name inside the header bar; a null or empty
						// name gets a plain bar. For a desktop named Work with one sticker, the
						// block is: the Work header, a short dashed line, the sticker text, a long
						// dashed line, a closing bar and a blank line.
						if (desktopData.getName() != null){
							if (!desktopData.getName().isEmpty()) {
								builder.append(String.format("============%s============", desktopData.getName()));
							}else{
								builder.append("========================");
							}
						}else{
							builder.append("========================");
						}
						builder.append("\n");
						builder.append("------------------------");
						builder.append("\n");

						builder.append(desktopBuilder);
						builder.append("================================================");
						builder.append("\n");
						builder.append("\n");
					}
				}
				// With no text anywhere the body is an empty string, and the chooser still opens.
				return Common.getEmailIntent(builder.toString());
			}

			@Override
			protected void onPostExecute(Intent emailIntent) {
				startActivity(Intent.createChooser(emailIntent, "Email:"));
			}
		};
		collectDesktopToStringTask.execute();

	}

	@OnClick(R.id.fab_desktops)
	public void fabDesktops(){
		// Trial users get the purchase offer instead of the desktops dialog, matching the currency
		// icon set for the trial state.
		if(!AccessUtils.isFullAccess()){
			purchaseFullVersion();
		}else {
			// The pager size is read on the main thread before the task starts, and the previews
			// are drawn at that size on a background thread.
			Integer[] params = new Integer[]{viewPager.getWidth(), viewPager.getHeight()};
			final MainActivity hostActivity = this;
			AsyncTask<Integer, Void, Bitmap[]> desktopPreviewsTask = new AsyncTask<Integer, Void, Bitmap[]>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					Log.d("fabDesktops_AsyncTask", "START");
					// The styled progress dialog is used only above KitKat.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						pd = new ProgressDialog(hostActivity, R.style.AppCompatAlertDialogStyle);
					} else {
						pd = new ProgressDialog(hostActivity);
					}

					pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pd.setMessage(MainActivity.this.getString(R.string.desktops_loading));
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setIndeterminate(true);
					pd.show();
				}
				@Override
				protected Bitmap[] doInBackground(Integer... params) {
					return DesktopUtils.getDesktopPreviews(hostActivity, params[0], params[1]);
				}

				@Override
				protected void onPostExecute(Bitmap[] bitmaps) {
					Log.d("fabDesktops_AsyncTask", "END");
					// The spinner is dismissed before the dialog is built; choosing a desktop in
					// that dialog arrives in onDeskClick.
					pd.dismiss();

					DesktopDialogBuilder builder = new DesktopDialogBuilder(hostActivity, bitmaps
					);
					builder.showDialog(hostActivity);
				}
			};
			desktopPreviewsTask.execute(params);
		}
	}

	/**
	 * Offers the user to buy the full version and starts the purchase flow.
	 */
	private void purchaseFullVersion() {
		new MaterialDialog.Builder(this)
				.title(R.string.purchase_title)
				.content(R.string.purchase_request)
				.positiveText(R.string.purchase_btn_text)
				.negativeText(R.string.cancel_btn_text)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						try {
							// The result comes back through onActivityResult, which hands it to
							// the helper and then to mPurchaseFinishedListener. If another helper
							// operation is in progress, the exception is swallowed and no flow
							// starts.
							mHelper.launchPurchaseFlow(activity, SKU_UNLOCK, 10001,
									mPurchaseFinishedListener, "");
						} catch (IabHelper.IabAsyncInProgressException e) {
						}
					}
				})
				.show();
	}


	/**
	 * Enables paging and refreshes the adapter, then moves the buttons back down before the ad
	 * view is hidden.
	 */
	private void prepareFullAccessState(){
		AccessUtils.setFullAccess(true);
		viewPager.setPagingEnabled(true);
		mPagerAdapter.notifyDataSetChanged();
		fabDesktops.setImageResource(R.drawable.view_grid);

		onDisablingAd();
		mAdView.setVisibility(View.GONE);

		sendPaymentStateChangedEvent();
	}
	private void prepareTrialAccessState(){
		// Moves to desktop 0 before paging is disabled, leaving the trial user on the first
		// desktop; setupAd then reloads ads and lifts the buttons.
		viewPager.setCurrentItem(0, true);
		AccessUtils.setFullAccess(false);
		mPagerAdapter.notifyDataSetChanged();
		viewPager.setPagingEnabled(false);
		fabDesktops.setImageResource(R.drawable.currency_usd);

		mAdView.setVisibility(View.VISIBLE);
		setupAd();

		sendPaymentStateChangedEvent();
	}

	/**
	 * Runs synchronously on the caller's thread, unlike the task in fabDesktops, and reads the
	 * pager size, so the views must be bound.
	 */
	public Bitmap[] getDesktopPreviews(Context context) {
		Integer[] params = new Integer[]{viewPager.getWidth(), viewPager.getHeight()};

		return DesktopUtils.getDesktopPreviews(context, params[0], params[1]);
	}

	/**
	 * Follows the same grant-or-request pattern as tryToLoadDesktopBgUrl, with its own request
	 * code.
	 */
	public void trySaveDesktopAsImage(){
		// Permission.WRITE_EXTERNAL_STORAGE is  PROTECTION_DANGEROUS
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			// No explanation needed, we can request the permission.

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSIONS_REQUEST_SAVE_DESKTOP_IMAGE);
		} else {
			// Permission has already been granted
			sendDesktopSaveAsImageEvent();
		}
	}

	private void renameDesktop(){
		DesktopEventRename event = new DesktopEventRename();
		event.setDesktopId(viewPager.getCurrentItem());
		App.getInstance().getBus().send(event);
	}

	private void openAbout(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.notes-support.example/help.html"));
		startActivity(browserIntent);
	}

	private void changeDesktopBg() {
		Uri desktopUri = Common.getDesktopUriById(viewPager.getCurrentItem());
		DesktopBgDialogBuilder dialogBuilder = new DesktopBgDialogBuilder(this, desktopUri);
		dialogBuilder.showDialog(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {

		// Each request code sends the event its request was made for. A denied or empty result
		// sends nothing, and unknown codes do nothing.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_SAVE_STICKER_IMAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendSaveCurrentStickerEvent();
				}
				return;
			}
			case PERMISSIONS_REQUEST_SAVE_DESKTOP_IMAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendDesktopSaveAsImageEvent();
				}
				return;
			}
			case PERMISSIONS_REQUEST_EXTERNAL_DESKTOP_IMAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendUpdateUrlBackgroundEvent();
				}
				return;
			}
		}
	}

	@Override
	public void onBgDoneClick(Uri desktopUri, int resId) {
		// The resource id is sent on the bus as a decimal string and also written to the
		// background column of the desktop row, so the shown desktop and the stored data match.
		sendUpdateBackgroundEvent(resId+"");
		ContentValues cv = new ContentValues();
		cv.put("background", resId);
		getContentResolver().update(desktopUri, cv, null, null);
	}

	@Override
	public void onBgSelectClick() {
		tryToLoadDesktopBgUrl();
	}

	@Override
	public void onDeskClick(int which) {
		// Jumps to the chosen desktop without the smooth scroll.
		viewPager.setCurrentItem(which, false);
	}

	@Override
	public void onCancel() {
		//nothing to do
	}

	/**
	 * Moves a sticker to another desktop by rewriting its desktop_id. It then asks that desktop to
	 * reload so the sticker appears there, and shows it. The pager position is used as the id, as
	 * elsewhere in this activity.
	 */
	public void replaceSticker(int desktopPos, Uri stickerUri) {
		ContentValues cv = new ContentValues();
		cv.put("desktop_id", desktopPos);
		getContentResolver().update(stickerUri, cv, null, null);

		sendReloadDesktopEvent(desktopPos);

		viewPager.setCurrentItem(desktopPos, false);
	}

	public void showButtons() {
		if (!AccessUtils.isFullAccess()) {
			fabDesktops.setImageResource(R.drawable.currency_usd);
		}

		RelativeLayout.LayoutParams paramsDesktops = (RelativeLayout.LayoutParams) fabDesktops.getLayoutParams();

		// The settings button is pushed left by the desktops button's width. From Lollipop on, the
		// desktops button's right margin and the margin_h dimension are added too. Example: a
		// 56-pixel button with a 16-pixel right margin gives 56 before Lollipop and 72 plus
		// margin_h after.
		int marginRight = fabDesktops.getRight() - fabDesktops.getLeft();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			marginRight += paramsDesktops.rightMargin;
			marginRight += (int) getResources().getDimension(R.dimen.margin_h);
		}
		RelativeLayout.LayoutParams paramsSettings = (RelativeLayout.LayoutParams) fabSettings.getLayoutParams();
		paramsSettings.rightMargin = marginRight;
		fabSettings.setLayoutParams(paramsSettings);


		fabDesktops.setVisibility(View.VISIBLE);
		fabNewSticker.setVisibility(View.VISIBLE);
		fabSettings.setVisibility(View.VISIBLE);
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// The same re-query as after setup; if another operation is still running, this
			// notification is dropped rather than queued.
			mHelper.queryInventoryAsync(mQueryFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.d(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}
}
