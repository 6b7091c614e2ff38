/*
 * Shows one desktop of stickers. Once the root layout has been laid out, it loads the desktop
 * through a Loader keyed by the desktop id, paints the background (a preview first, then the full
 * image through Glide) and draws each sticker into the root view. While resumed, it listens on the
 * app event bus: it handles desktop events whose id matches its own, and it reacts to ad and
 * payment events by refreshing the button hit areas or the title. A long press on a sticker opens
 * an action menu chosen by access level and sticker style; most actions update the content
 * provider and then reload through the loader. The fields desktopData and isStickersShown act as
 * guards, and reloadDesktop clears both so the next load result is accepted and the stickers are
 * redrawn.
 */
package com.ixlefen.abcnotes.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.DefaultStyle;
import com.ixlefen.abcnotes.model.Desktop;
import com.ixlefen.abcnotes.model.PointG;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.ui.MainActivity;
import com.ixlefen.abcnotes.ui.StickerEditorActivity;
import com.ixlefen.abcnotes.ui.async.DesktopLoader;
import com.ixlefen.abcnotes.ui.dialog.BadgeDialogBuilder;
import com.ixlefen.abcnotes.ui.dialog.DesktopDialogBuilder;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.DesktopUtils;
import com.ixlefen.abcnotes.util.StickerUtils;
import com.ixlefen.abcnotes.util.event.OnAdEvent;
import com.ixlefen.abcnotes.util.event.PaymentStateChangedEvent;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEvent;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventDefSticker;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventReload;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventRename;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSaveAsImage;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSaveCurrentSticker;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventSendEmail;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventUpdBg;
import com.ixlefen.abcnotes.util.event.desktop.DesktopEventUpdUrlBg;
import com.ixlefen.abcnotes.view.RootView;
import com.ixlefen.abcnotes.view.sticker.StickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as the root view's click listener, the loader callback for Desktop data, the action
 * target for DesktopUtils and the badge dialog's listener, so callbacks from all of these arrive
 * in this one class.
 */
public class DesktopFragment extends Fragment
        implements RootView.ClickListener, LoaderManager.LoaderCallbacks<Desktop>, DesktopUtils.DesktopUtilsActions, BadgeDialogBuilder.DialogListener {

    /**
     * Bound in onCreateView; sticker views are added to and removed from rootLayout as children,
     * and its background drawable holds the desktop image.
     */
    @Bind(R.id.root)
    RootView rootLayout;
    @Bind(R.id.dt_title_container)
    FrameLayout dtTitleContainer;
    @Bind(R.id.dt_title)
    TextView dtTitle;

    /**
     * Looked up from the activity in initUtils, not from this fragment's layout, and used to
     * compute the hit rectangles handed to DesktopUtils.
     */
    private FloatingActionButton fabDesktops;
    private FloatingActionButton fabNewSticker;

    /**
     * Read from the "desktopId" argument in init; used as the loader id, as the filter for bus
     * events and as the key for content-provider URIs.
     */
    private int desktopId;
    /**
     * Result of the latest accepted load. It is null until onLoadFinished accepts a result and
     * becomes null again in reloadDesktop, which is what lets the next result through.
     */
    private Desktop desktopData;

    private static final String TAG = "DesktopFragment";
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 2;
    private static final int EDITOR = 3;

    private Activity ctx;
    private DesktopUtils desktopUtils;
    /**
     * Created once in initUtils and passed to the DesktopUtils constructor; updateHitRects then
     * rewrites their fields in place instead of replacing the objects.
     */
    private Rect fabDesktopsRect, fabNewStickerRect;
    /**
     * Guards showStickers so that the sticker views are rebuilt only once per load; reloadDesktop
     * resets it.
     */
    private boolean isStickersShown;

    /**
     * Kept by saveStickerAsImage so that saveCurrentSticker can save the same view later, when a
     * DesktopEventSaveCurrentSticker arrives.
     */
    private StickerView currentStickerView;
    private ClipboardManager clipboard;
    private CompositeSubscription subscriptions;

    /**
     * Refers to this fragment; inner classes use it as the LoaderCallbacks argument and to check
     * isAdded.
     */
    private DesktopFragment currentFragment;
    /**
     * When true, the next showDesktop redraws only the stickers and keeps the current background;
     * it is set before reloads that follow editing and cleared once used.
     */
    private boolean reloadWithoutBgImage;

    public DesktopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must come before init, because init reads rootLayout right away to
        // register listeners.
        View view = inflater.inflate(R.layout.desktop_fragment, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The floating buttons live in the activity's layout, so they are looked up here, once the
        // activity exists, and not in onCreateView.
        super.onActivityCreated(savedInstanceState);
        initUtils();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new CompositeSubscription is created on every resume because onPause unsubscribes the
        // old one, and an RxJava composite that has been unsubscribed drops anything added to it
        // later.
        subscriptions = new CompositeSubscription();
        subscriptions.add(App.getInstance().getBus().toObserverable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // On an ad event, the button hit rectangles are recomputed after the next
                        // layout pass rather than right away.
                        if (event instanceof OnAdEvent) {
                            updateHitRectsPrepare();
                        } else {
                            if (event instanceof DesktopEvent) {
                                DesktopEvent desktopEvent = (DesktopEvent) event;
                                // Events for other desktops are ignored; for example, an event
                                // carrying id 3 reaches manageDesktopEvent only in the fragment
                                // whose desktopId is 3.
                                if (desktopEvent.getDesktopId() == desktopId) {
                                    manageDesktopEvent(desktopEvent);
                                }
                            } else if(event instanceof PaymentStateChangedEvent) {
                                // showDesktopTitle checks full access again, so the title appears
                                // or hides after the payment state changes.
                                showDesktopTitle();
                            }
                        }
                    }
                }));
    }

    /**
     * Dispatches on the event's concrete type; the first matching instanceof branch wins, and
     * unknown DesktopEvent types are ignored.
     */
    private void manageDesktopEvent(DesktopEvent event) {
        if (event instanceof DesktopEventDefSticker) {
            createDefaultSticker();
        } else if (event instanceof DesktopEventUpdUrlBg) {
            openExternalBgChooser();
        } else if (event instanceof DesktopEventUpdBg) {
            DesktopEventUpdBg desktopEventUpdBg = (DesktopEventUpdBg) event;
            // The new background is drawn before desktopData takes the value, so later reads such
            // as openStickerEditor pass the updated background.
            loadDesktopBg(desktopEventUpdBg.getBackground());
            desktopData.setBg(desktopEventUpdBg.getBackground());
        } else if (event instanceof DesktopEventSendEmail) {
            sendDesktopByEmail();
        } else if (event instanceof DesktopEventSaveAsImage) {
            saveDesktopAsImage();
        } else if(event instanceof DesktopEventSaveCurrentSticker) {
            saveCurrentSticker();
        } else if(event instanceof DesktopEventReload) {
            reloadDesktop();
        } else if(event instanceof DesktopEventRename) {
            renameDesktop();
        }
    }

    /**
     * The input field starts with the current name. Done saves the typed text, and the neutral
     * Delete button saves an empty name, which showDesktopTitle treats as no title and hides.
     */
    private void renameDesktop() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.desktop_dialog_title)
                .positiveText(R.string.done_btn_text)
                .negativeText(R.string.cancel_btn_text)
                .neutralText(R.string.delete_btn_text)
                .neutralColorRes(R.color.color_accent_dark)
                .input(null, desktopData.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        updateDtTitle(input.toString());
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateDtTitle("");
                    }
                })
                .show();
    }

    private void updateDtTitle(final String title) {
        // The provider update runs off the main thread; the name in desktopData and the visible
        // title change only in onPostExecute, after the write has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Uri desktopUri = Common.getDesktopUriById(desktopId);
                ContentValues cv = new ContentValues();
                cv.put("name", title);
                getActivity().getContentResolver().update(desktopUri, cv, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void ignored) {
                desktopData.setName(title);
                showDesktopTitle();
            }
        }.execute();
    }

    /**
     * Builds plain text from all stickers, with a short leading separator and a long separator
     * after each sticker, and opens a chooser for the resulting email intent. With no stickers,
     * the body is only the leading separator.
     */
    public void sendDesktopByEmail() {
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                StringBuilder builder = new StringBuilder();
                builder.append("\n------------------------\n");
                for (Sticker sticker : desktopData.getStickers()) {
                    builder.append(StickerUtils.stickerToText(sticker)).append("\n------------------------------------------------\n");
                }
                return Common.getEmailIntent(builder.toString());
            }

            @Override
            protected void onPostExecute(Intent emailIntent) {
                startActivity(Intent.createChooser(emailIntent, "Email:"));
            }
        }.execute();
    }

    private void saveDesktopAsImage() {
        if (!Common.isExternalStorageWritable()) {
            Toast.makeText(App.getInstance(), R.string.check_external_storage, Toast.LENGTH_LONG).show();
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                private Bitmap bitmap;

                @Override
                protected void onPreExecute() {
                    // The snapshot is drawn in onPreExecute because view drawing has to happen on
                    // the main thread; only the file write runs in the background.
                    bitmap = DesktopFragment.this.getDrawingCache();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    File outputFolder = Common.getAlbumStorageDir("abcNotes");
                    return Common.saveBitmapToFolder(outputFolder, bitmap);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        Toast.makeText(App.getInstance(), R.string.desktop_saved_as_image, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(App.getInstance(), R.string.desktop_failed_to_save_as_image, Toast.LENGTH_LONG).show();
                    }
                    // Runs after both success and failure.
                    DesktopFragment.this.destroyDrawingCache();
                }
            }.execute();
        }
    }

    /**
     * Registers a one-shot global layout listener on the desktops FAB, so the hit rectangles are
     * measured only after the FAB has been laid out again.
     */
    private void updateHitRectsPrepare() {
        ViewTreeObserver fabDtVo = fabDesktops.getViewTreeObserver();
        fabDtVo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = fabDesktops.getViewTreeObserver();
                // Before Jelly Bean the removal method has the older name
                // removeGlobalOnLayoutListener; removing the listener keeps later layouts from
                // measuring again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                updateHitRects();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops bus delivery while the fragment is paused, so events that arrive then are not
        // handled here.
        subscriptions.unsubscribe();
    }

    private void init() {
        // getInt returns 0 when the "desktopId" key is absent, so an unset argument silently
        // selects desktop id 0.
        desktopId = getArguments().getInt("desktopId");
        rootLayout.setDrawingCacheEnabled(true);
        rootLayout.setClickListener(this);
        ctx = getActivity();
        currentFragment = this;

        clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

        // This only registers a layout listener; the load itself starts after the first layout of
        // rootLayout.
        initLoader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Only RESULT_OK is handled. A picked image's URI becomes the desktop's background and is
        // also copied locally; a return from the editor reloads the stickers and keeps the current
        // background.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                if (data != null && data.getData() != null) {

                    Uri desktopUri = Common.getDesktopUriById(desktopId);
                    String backgroundUrl = data.getData().toString();
                    // copyToLocalStorage only starts a Glide request, so the local copy may be
                    // stored after the provider update below has already finished.
                    copyToLocalStorage(backgroundUrl);
                    ContentValues cv = new ContentValues();
                    cv.put("background", backgroundUrl);
                    getActivity().getContentResolver().update(desktopUri, cv, null, null);
                }
            } else if(requestCode == EDITOR) {
                reloadWithoutBgImage = true;
                reloadDesktop();
            }
        }
    }

    /**
     * Decodes the picked image to a bitmap through Glide and passes it to storeImageLocally; only
     * onResourceReady is overridden, so a failed load stores nothing.
     */
    private void copyToLocalStorage(final String backgroundUrl) {
        Log.d(TAG, "copyToLocalStorage: begins");
        Glide
                .with(this)
                .load(backgroundUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                              storeImageLocally(resource);
                          }
                      }
                );
    }

    /**
     * Reads the root size on the main thread, stores the background for this desktop at that size
     * in the background, and then reloads it through the URL path.
     */
    private void storeImageLocally(final Bitmap resource) {
        Log.d(TAG, "storeImageLocally: begins");
        new AsyncTask<Void, Void, Void>() {
            private int width, height;

            @Override
            protected void onPreExecute() {
                width = rootLayout.getWidth();
                height = rootLayout.getHeight();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Common.storeDesktopBg(resource, desktopId, width, height);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d(TAG, "storeImageLocally: ends");
                // loadDesktopBgUrl calls getResources and getActivity, so it runs only while the
                // fragment is still attached.
                if(currentFragment.isAdded()) {
                    loadDesktopBgUrl();
                }
            }
        }.execute();
    }

    private void initLoader() {
        LoaderManager.enableDebugLogging(false);
        getLoaderManager();

        // Starting the load waits for the first global layout of rootLayout, so loadDesktopBg
        // later reads the root's laid-out width and height.
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = rootLayout.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                // restartLoader drops an existing loader's data and starts a new load, whereas
                // initLoader would reuse an existing loader; a new loader is created only when
                // none exists for this id.
                Loader loader = getLoaderManager().getLoader(desktopId);
                if (loader != null) {
                    getLoaderManager().restartLoader(desktopId, null, currentFragment);
                } else {
                    getLoaderManager().initLoader(desktopId, null, currentFragment);
                }
            }
        };
        ViewTreeObserver rootLayoutVo = rootLayout.getViewTreeObserver();
        rootLayoutVo.addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void initUtils() {
        fabNewSticker = ButterKnife.findById(ctx, R.id.fab_new_sticker);
        fabDesktops = ButterKnife.findById(ctx, R.id.fab_desktops);

        fabNewStickerRect = new Rect();
        fabDesktopsRect = new Rect();
        // DesktopUtils receives the root view, both hit rectangles, the content resolver and this
        // fragment as its action callback; showStickers and the sticker actions use it.
        desktopUtils = new DesktopUtils(ctx, rootLayout, fabNewStickerRect, fabDesktopsRect, ctx.getContentResolver(), this);

        ViewTreeObserver fabDtVo = fabDesktops.getViewTreeObserver();
        fabDtVo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = fabDesktops.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                updateHitRects();
            }
        });
    }

    /**
     * fabDesktopsRect gets the FAB's hit rectangle in its parent's coordinates, and
     * fabNewStickerRect covers x from 0 to the FAB's width in the same vertical band. For example,
     * a 56-pixel-wide FAB with a hit rect from top 900 to bottom 956 gives a new-sticker rect of
     * (0, 900, 56, 956).
     */
    private void updateHitRects() {
        if (fabDesktopsRect != null) {
            fabDesktops.getHitRect(fabDesktopsRect);
        }
        if (fabNewStickerRect != null) {
            fabNewStickerRect.left = 0;
            fabNewStickerRect.right = fabDesktops.getWidth();
            fabNewStickerRect.top = fabDesktopsRect.top;
            fabNewStickerRect.bottom = fabDesktopsRect.bottom;
        }
    }

    @Override
    public void onDoubleTouch(float x, float y) {
        DefaultStyle defaultStyle = Common.getDefaultStyle();
        desktopUtils.createStickerView(defaultStyle, x, y, desktopId);
    }

    private void createDefaultSticker() {
        // Places the new default-style sticker at (0, 0), using the PointG overload instead of raw
        // coordinates.
        DefaultStyle defaultStyle = Common.getDefaultStyle();
        PointG pointG = new PointG(0.0F, 0.0F);
        desktopUtils.createStickerView(defaultStyle, pointG, desktopId);
    }

    /**
     * The stored background is either a numeric id of a built-in background or a URL. A value that
     * parses as an int, such as "4", takes the built-in path; anything else, including null, which
     * parseInt also rejects with NumberFormatException, falls back to the locally stored URL
     * image.
     */
    private void loadDesktopBg(String desktopBg) {
        try {
            int desktopBgId = Integer.parseInt(desktopBg);
            loadDesktopBg(desktopBgId);
        } catch (NumberFormatException e) {
            loadDesktopBgUrl();
        }
    }

    /**
     * Shows a preview made from a bundled resource while the full image for the current root size
     * loads through Glide, then swaps in the scaled result. Stickers are drawn when the load
     * starts, so they appear over the preview without waiting for the download; the
     * isStickersShown flag keeps the later call from drawing them again.
     */
    private void loadDesktopBg(int desktopBgId) {
        final int width = rootLayout.getWidth();
        final int height = rootLayout.getHeight();
        String link = Common.getDesktopBgResourceLink(desktopBgId, width, height);
        final Point previewDesktopPoint = Common.getDesktopBgPoint(width, height);
        final Point desktopPoint = new Point(width, height);
        int preview = Common.getDesktopBgResource(ctx, desktopBgId);

        // previewBm is recycled only after the full image has replaced it; on failure it stays as
        // the background, so it is not recycled there.
        final Bitmap previewBm = Common.preparePreview(desktopPoint, preview, previewDesktopPoint);
        Glide
                .with(this)
                .load(link)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                              Bitmap res = Common.prepareBg(desktopPoint, resource);
                              setDesktopBg(new BitmapDrawable(getResources(), res));
                              showStickers();
                              ((MainActivity) getActivity()).showButtons();
                              previewBm.recycle();
                          }

                          @Override
                          public void onLoadStarted(Drawable placeholder) {
                              setDesktopBg(new BitmapDrawable(getResources(), previewBm));
                              showStickers();
                              ((MainActivity) getActivity()).showButtons();
                          }

                          @Override
                          public void onLoadFailed(Exception e, Drawable errorDrawable) {
                              setDesktopBg(new BitmapDrawable(getResources(), previewBm));
                              ((MainActivity) getActivity()).showButtons();
                          }
                      }
                );
    }

    /**
     * Uses the locally stored copy as the preview and loads the saved URL through Glide. The
     * signature based on the current time gives each call a new cache key, so Glide does not
     * return a bitmap it cached earlier for the same URL.
     */
    private void loadDesktopBgUrl() {
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();
        final Point desktopPoint = new Point(width, height);
        final Bitmap previewBm = Common.loadImageFromStorage(desktopId); // ON A MAIN THREAD !!
        String url = Common.getDesktopBg(desktopId);
        Glide
                .with(this)
                .load(url)
                .asBitmap()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                              Bitmap res = Common.prepareUrlBg(desktopPoint, resource);
                              setDesktopBg(new BitmapDrawable(getResources(), res));
                              showStickers();
                              ((MainActivity) getActivity()).showButtons();
                              // When no local copy exists, previewBm is null and there is nothing
                              // to recycle.
                              if (previewBm != null) {
                                  previewBm.recycle();
                              }
                          }

                          @Override
                          public void onLoadStarted(Drawable placeholder) {
                              Bitmap res = Common.prepareUrlBg(desktopPoint, previewBm);
                              setDesktopBg(new BitmapDrawable(getResources(), res));
                              showStickers();
                              ((MainActivity) getActivity()).showButtons();
                          }

                          @Override
                          public void onLoadFailed(Exception e, Drawable errorDrawable) {
                              setDesktopBg(new BitmapDrawable(getResources(), previewBm));
                              ((MainActivity) getActivity()).showButtons();
                          }
                      }
                );
    }

    @SuppressWarnings("deprecation")
    private void setDesktopBg(Drawable resource) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackgroundDrawable(resource);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(resource);
        }
    }

    /**
     * With reloadWithoutBgImage set, the current background stays and only the stickers are
     * redrawn; otherwise the stored background is loaded, and that path also draws the stickers.
     */
    private void showDesktop() {
        if (desktopData != null) {
            showDesktopTitle();
            if(reloadWithoutBgImage) {
                showStickers();
                reloadWithoutBgImage = false;
            } else {
                loadDesktopBg(desktopData.getBg());
            }
        }
    }

    /**
     * The title bar is visible only with full access and a non-empty desktop name; every other
     * case, including data not yet loaded, hides it.
     */
    private void showDesktopTitle() {
        if(AccessUtils.isFullAccess()) {
            if(desktopData != null) {
                if(desktopData.getName() != null) {
                    if(!desktopData.getName().isEmpty()) {
                        dtTitleContainer.setVisibility(View.VISIBLE);
                        dtTitle.setText(desktopData.getName());
                    } else {
                        dtTitleContainer.setVisibility(View.GONE);
                    }
                } else {
                    dtTitleContainer.setVisibility(View.GONE);
                }
            } else {
                dtTitleContainer.setVisibility(View.GONE);
            }
        } else {
            dtTitleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * All child views are removed before drawing, so stickers from an earlier load are not
     * duplicated; desktopData must be non-null here.
     */
    private void showStickers() {
        if (!isStickersShown) {
            rootLayout.removeAllViews();
            for (Sticker sticker : desktopData.getStickers()) {
                desktopUtils.drawSticker(sticker);
            }
            isStickersShown = true;
        }
    }

    private void reloadDesktop() {
        // Clearing both guards lets onLoadFinished accept the next result and showStickers redraw.
        // onContentChanged on the restarted loader tells it that its data has changed.
        isStickersShown = false;
        desktopData = null;
        getLoaderManager().restartLoader(desktopId, null, currentFragment).onContentChanged();
    }

    private void openExternalBgChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back to onActivityResult with PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
    }

    @Override
    public Loader<Desktop> onCreateLoader(int id, Bundle args) {
        return new DesktopLoader(ctx, desktopId);
    }

    @Override
    public void onLoadFinished(Loader<Desktop> loader, Desktop desktopData) {
        // A result is taken only while no data is held, so further deliveries are ignored until
        // reloadDesktop clears desktopData; a null result leaves the screen unchanged.
        if (desktopData != null && this.desktopData == null) {
            this.desktopData = desktopData;
            showDesktop();
        }
    }

    @Override
    public void onLoaderReset(Loader<Desktop> loader) {
    }

    @Override
    public void openStickerEditor(StickerView stickerView) {
        Intent intent = new Intent(ctx, StickerEditorActivity.class);
        intent.putExtra("URI_EXTRA", stickerView.getUri());
        intent.putExtra("BG_EXTRA", desktopData.getBg());
        startActivityForResult(intent, EDITOR);
    }

    @Override
    public void onStickerLongPress(final StickerView stickerView) {
        final Uri uri = stickerView.getUri();
        Sticker sticker = desktopUtils.getSticker(uri);

        if(AccessUtils.isFullAccess()) {
            // A text style of "STYLE_CHECKBOX" selects the menu in which position 3 deletes
            // completed items and every later action moves down by one.
            if (sticker.getTextStyle().equals("STYLE_CHECKBOX")) {
                int menuArray = R.array.sticker_actions_full_checklist;
                new MaterialDialog.Builder(ctx)
                        .title(R.string.title_dialog_actions)
                        .items(menuArray)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        sendStickerByEmail(uri);
                                        break;
                                    case 1:
                                        openStickerEditor(stickerView);
                                        break;
                                    case 2:
                                        duplicateSticker(uri);
                                        break;
                                    case 3:
                                        deleteCompletedItems(stickerView);
                                        break;
                                    case 4:
                                        onStickerChooseDesk(rootLayout, stickerView);
                                        break;
                                    case 5:
                                        changeBadge(uri);
                                        break;
                                    case 6:
                                        copyTextToClipboard(uri);
                                        break;
                                    case 7:
                                        saveStickerAsImage(stickerView);
                                        break;
                                    case 8:
                                        deleteSticker(stickerView);
                                        break;
                                }
                            }
                        }).show();
            } else {
                int menuArray = R.array.sticker_actions_full;
                new MaterialDialog.Builder(ctx)
                        .title(R.string.title_dialog_actions)
                        .items(menuArray)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        sendStickerByEmail(uri);
                                        break;
                                    case 1:
                                        openStickerEditor(stickerView);
                                        break;
                                    case 2:
                                        duplicateSticker(uri);
                                        break;
                                    case 3:
                                        onStickerChooseDesk(rootLayout, stickerView);
                                        break;
                                    case 4:
                                        changeBadge(uri);
                                        break;
                                    case 5:
                                        copyTextToClipboard(uri);
                                        break;
                                    case 6:
                                        saveStickerAsImage(stickerView);
                                        break;
                                    case 7:
                                        deleteSticker(stickerView);
                                        break;
                                }
                            }
                        }).show();
            }
        } else {
            // This trial checklist menu lacks the move-to-desktop entry, so changeBadge sits at
            // position 4 here and not at 5 as in the full checklist menu.
            if(sticker.getTextStyle().equals("STYLE_CHECKBOX")) {
                int menuArray = R.array.sticker_actions_trail_checklist;
                new MaterialDialog.Builder(ctx)
                        .title(R.string.title_dialog_actions)
                        .items(menuArray)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        sendStickerByEmail(uri);
                                        break;
                                    case 1:
                                        openStickerEditor(stickerView);
                                        break;
                                    case 2:
                                        duplicateSticker(uri);
                                        break;
                                    case 3:
                                        deleteCompletedItems(stickerView);
                                        break;
                                    case 4:
                                        changeBadge(uri);
                                        break;
                                    case 5:
                                        copyTextToClipboard(uri);
                                        break;
                                    case 6:
                                        saveStickerAsImage(stickerView);
                                        break;
                                    case 7:
                                        deleteSticker(stickerView);
                                        break;
                                }
                            }
                        }).show();
            } else {
                int menuArray = R.array.sticker_actions_trail;
                new MaterialDialog.Builder(ctx)
                        .title(R.string.title_dialog_actions)
                        .items(menuArray)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        sendStickerByEmail(uri);
                                        break;
                                    case 1:
                                        openStickerEditor(stickerView);
                                        break;
                                    case 2:
                                        duplicateSticker(uri);
                                        break;
                                    case 3:
                                        changeBadge(uri);
                                        break;
                                    case 4:
                                        copyTextToClipboard(uri);
                                        break;
                                    case 5:
                                        saveStickerAsImage(stickerView);
                                        break;
                                    case 6:
                                        deleteSticker(stickerView);
                                        break;
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Reloads the sticker from the provider, keeps each line that does not contain the filter
     * character and ends every kept line with a newline, then writes the text back and reloads
     * only the stickers. For example, "a\nXb\nc", where X is that character, becomes "a\nc\n".
     * Nothing happens when the sticker or its text is null.
     */
    private void deleteCompletedItems(StickerView stickerView) {
        Sticker sticker = StickerUtils.loadSticker(getActivity().getContentResolver(), stickerView.getUri());
        StringBuilder builder = new StringBuilder();
        if(sticker != null && sticker.getText() != null) {
            String[] lines = sticker.getText().split("\n");
            for(String line : lines) {
                if(!line.contains("\u2612")) {
                    builder.append(line).append("\n");
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("text", builder.toString());
            getActivity().getContentResolver().update(stickerView.getUri(), cv, null, null);
            reloadWithoutBgImage = true;
            reloadDesktop();
        }
    }

    @Override
    public void onStickerChooseDesk(RootView rootLayout, final StickerView stickerView) {

        // Without full access nothing happens. Otherwise the sticker view is removed at once,
        // desktop previews are built in the background behind a spinner, and a dialog then lets
        // the user pick the target desktop.
        if(AccessUtils.isFullAccess()) {
            rootLayout.removeView(stickerView);
            new AsyncTask<Void, Void, Bitmap[]>() {
                private ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    Log.d("fabDesktops_AsyncTask", "START");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        pd = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
                    } else {
                        pd = new ProgressDialog(getActivity());
                    }
                    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pd.setMessage(getString(R.string.desktops_loading));
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setIndeterminate(true);
                    pd.show();
                }

                @Override
                protected Bitmap[] doInBackground(Void... params) {
                    return ((MainActivity) getActivity()).getDesktopPreviews(getActivity());
                }

                @Override
                protected void onPostExecute(Bitmap[] bitmaps) {
                    Log.d("fabDesktops_AsyncTask", "END");
                    pd.dismiss();
                    DesktopDialogBuilder builder = new DesktopDialogBuilder(new DesktopDialogBuilder.DesksDialogListener() {
                        @Override
                        public void onDeskClick(int id) {
                            // Choosing another desktop drops the sticker from the in-memory list
                            // and hands the move to MainActivity; choosing this desktop, or
                            // cancelling, shows the removed view again through desktopUtils.
                            if (id != desktopId) {
                                Uri uri = stickerView.getUri();
                                String path = uri.getPath();
                                // The sticker id is the last path segment of its URI; for example,
                                // a path ending in "/42" gives 42.
                                String idStr = path.substring(path.lastIndexOf('/') + 1);
                                int stickerId = Integer.parseInt(idStr);
                                for (Sticker sticker : desktopData.getStickers()) {
                                    if (sticker.getId() == stickerId) {
                                        desktopData.getStickers().remove(sticker);
                                        // Breaking right after remove stops the for-each loop
                                        // before it steps over the modified list, which would
                                        // otherwise throw ConcurrentModificationException.
                                        break;
                                    }
                                }

                                ((MainActivity) getActivity()).replaceSticker(id, stickerView.getUri());
                            } else {
                                desktopUtils.showStickerView(stickerView.getUri());
                            }
                        }

                        @Override
                        public void onCancel() {
                            desktopUtils.showStickerView(stickerView.getUri());
                        }
                    }, bitmaps);
                    builder.showDialog(getActivity());
                }
            }.execute();
        }
    }

    /**
     * Builds the same separator-framed text as sendDesktopByEmail, but for one sticker, reading it
     * fresh from the provider in the background.
     */
    private void sendStickerByEmail(final Uri uri) {
        reloadDesktop();
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                Sticker sticker = StickerUtils.loadSticker(ctx.getContentResolver(), uri);
                String result = "\n------------------------\n" + StickerUtils.stickerToText(sticker) + "\n------------------------------------------------\n";
                return Common.getEmailIntent(result);
            }

            @Override
            protected void onPostExecute(Intent emailIntent) {
                startActivity(Intent.createChooser(emailIntent, "Email:"));
            }
        }.execute();
    }

    private void duplicateSticker(Uri uri) {
        desktopUtils.duplicateSticker(uri);
    }

    /**
     * Opens the badge dialog with the sticker's current badge background and icon; its Done and
     * Delete buttons come back through onDoneClick and onDeleteClick.
     */
    private void changeBadge(Uri uri) {
        Sticker sticker = desktopUtils.loadStickerBadge(uri);
        BadgeDialogBuilder dialogBuilder = new BadgeDialogBuilder(this, sticker.getStyleBadgeBg(), sticker.getStyleBadgeIcon(), uri);
        dialogBuilder.showDialog(ctx);

    }

    private void copyTextToClipboard(final Uri uri) {
        // The text loaded by desktopUtils goes to the clipboard under an empty label.
        ClipData clip = ClipData.newPlainText("", desktopUtils.loadStickerContent(uri));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(ctx, R.string.copy_as_text_done, Toast.LENGTH_SHORT).show();
    }

    /**
     * The view is remembered so that saveCurrentSticker can save it later. When permission is
     * missing, nothing is saved now; only the permission request is made, with
     * PERMISSIONS_REQUEST_SAVE_STICKER_IMAGE.
     */
    private void saveStickerAsImage(StickerView stickerView) {
        currentStickerView = stickerView;
        int permissionCheck = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            saveStickerAsImageUtil(stickerView);
        } else {
            ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.PERMISSIONS_REQUEST_SAVE_STICKER_IMAGE);
        }

    }

    /**
     * The sticker and badge drawing caches and the URI are read on the main thread in
     * onPreExecute; combining them into one bitmap and writing the file happen in the background.
     */
    private void saveStickerAsImageUtil(final StickerView stickerView) {
        if (!Common.isExternalStorageWritable()) {
            Toast.makeText(App.getInstance(), R.string.check_external_storage, Toast.LENGTH_LONG).show();
        } else {

            new AsyncTask<Void, Void, Boolean>() {
                private Bitmap bitmapSticker, bitmapBadge;
                private Uri uri;

                @Override
                protected void onPreExecute() {
                    bitmapSticker = stickerView.getStickerDrawingCache();
                    bitmapBadge = stickerView.getBadgeDrawingCache();
                    uri = stickerView.getUri();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    Bitmap bitmap = desktopUtils.getStickerBitmap(bitmapSticker, bitmapBadge, uri);
                    File outputFolder = Common.getAlbumStorageDir("abcNotes");
                    return Common.saveBitmapToFolder(outputFolder, bitmap);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        Toast.makeText(App.getInstance(), R.string.sticker_saved_as_image, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(App.getInstance(), R.string.sticker_failed_to_save_as_image, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Only the positive button deletes: the provider row is removed and the view is taken off the
     * root without a full reload.
     */
    private void deleteSticker(final StickerView stickerView) {
        new MaterialDialog.Builder(ctx)
                .title(R.string.delete_dialog_title)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, DialogAction which) {
                        ctx.getContentResolver().delete(stickerView.getUri(), null, null);
                        rootLayout.removeView(stickerView);
                        rootLayout.invalidate();
                        rootLayout.requestLayout();
                    }
                })
                .show();
    }

    @Override
    public void onDeleteClick(Uri uri) {
        desktopUtils.deleteStickerBadge(uri);
        reloadDesktop();
    }

    @Override
    public void onDoneClick(Uri uri, int badgeBgId, int badgeId) {
        desktopUtils.updateStickerBadge(uri, badgeBgId, badgeId);
        reloadDesktop();
    }

    private void saveCurrentSticker() {
        // Nothing happens unless a sticker was picked earlier through saveStickerAsImage.
        if( currentStickerView != null) {
            saveStickerAsImageUtil(currentStickerView);
        }
    }

    /**
     * Draws the root view, background and stickers together, into a new RGB_565 bitmap of its
     * current size; that format has no alpha channel and uses two bytes per pixel. The root needs
     * a non-zero size, since createBitmap rejects zero dimensions.
     */
    private Bitmap getDrawingCache() {
        rootLayout.invalidate();
        Bitmap pageBmp = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(pageBmp);
        rootLayout.draw(canvas);
        return pageBmp;
    }

    private void destroyDrawingCache() {
        // Releases the view's own drawing cache enabled in init; the bitmap from getDrawingCache
        // is a separate object and is not recycled here.
        rootLayout.destroyDrawingCache();
    }

}
