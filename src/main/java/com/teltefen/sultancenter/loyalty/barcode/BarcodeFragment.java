/*
 * Shows the signed-in user's loyalty card number as text and as a Code 128 barcode image.
 * onCreateView logs a screen view, sets the toolbar through ToolbarHost, binds the views, shows a
 * progress dialog and starts a worker thread. The worker reads the card number from AppPreferences
 * and builds the bitmap. It hands every view change back to the main thread through a Handler.
 * That result either reaches showBarcode, or dismisses the dialog and shows a toast. The
 * barcodeLoaded flag is written from both threads.
 */
package com.teltefen.sultancenter.loyalty.barcode;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Hashtable;
import java.util.Objects;

public class BarcodeFragment extends Fragment {

    private TextView loyaltyNumberView;

    private AppCompatImageView barcodeView;

    private RelativeLayout contentLayout;

    /**
     * Created in bindViews, so it is null until the view exists, which is why onDestroy checks for
     * null.
     */
    private Dialog progressDialog;

    private AppPreferences userSession;

    /**
     * Created on the main thread in onCreateView, so runnables the worker posts here run on the
     * main thread, where views may be touched.
     */
    private Handler handler;

    /**
     * Set after a successful display and on every failure path, so generateIfNeeded does not render
     * again for the current view once it is true.
     */
    private boolean barcodeLoaded = false;

    private Thread thread;

    public static BarcodeFragment newInstance() {
        return new BarcodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode, container, false);
        // requireNonNull throws NullPointerException when the fragment has no activity, and the
        // cast requires the application to be an AppController.
        Tracker mGoogleAnalytics = ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker();
        mGoogleAnalytics.setAppName(getResources().getString(R.string.app_name));
        mGoogleAnalytics.setScreenName("LoyaltyBarcodeScreen");
        mGoogleAnalytics.send( new HitBuilders.ScreenViewBuilder().build());
        ((ToolbarHost)Objects.requireNonNull(getActivity())).setBackEnabled(true);
        ((ToolbarHost)Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.card_barcode));
        // Must run before progressDialog.show(), because bindViews is what creates the dialog.
        bindViews(view);
        // Must exist before the thread starts, since generateBarcode posts every result through
        // it.
        handler = new Handler();
        // Dismissed by showBarcode, or on the failure paths when the error toast is posted.
        progressDialog.show();
        // The views are new, so the barcode has to be rendered for them again.
        barcodeLoaded = false;
        // The barcode bitmap is rendered off the main thread
        thread = new Thread(this::generateIfNeeded);
        thread.start();
        return view;
    }

    private void generateIfNeeded() {
        if (!barcodeLoaded){
            generateBarcode();
        }
    }

    private void bindViews(View view) {
        loyaltyNumberView = view.findViewById(R.id.textViewLoyaltyNumber);
        barcodeView = view.findViewById(R.id.imageViewResult);
        contentLayout = view.findViewById(R.id.mainLayout);
        userSession = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

    }

    /**
     * Runs on the worker thread and changes views only via handler.post. A null or empty card
     * number takes the else branch. Any exception, including one from the encoder or from
     * getLoginDetail, lands in the catch. Both of those paths set barcodeLoaded and post a dialog
     * dismissal plus a toast.
     */
    private void generateBarcode() {
        try{
            if (userSession.getLoginDetail().getLoyaltyCard() != null && !TextUtils.isEmpty(userSession.getLoginDetail().getLoyaltyCard())) {
                handler.post(() -> loyaltyNumberView.setText(userSession.getLoginDetail().getLoyaltyCard()));
                Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                // The bitmap below is sized from the returned matrix rather than from these
                // requested 1000 by 500 figures.
                BitMatrix bitMatrix = new Code128Writer().encode(userSession.getLoginDetail().getLoyaltyCard(), BarcodeFormat.CODE_128, 1000, 500, hints);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // At 1000 by 500 this is 500,000 setPixel calls, one per matrix cell, which is the
                // work kept off the main thread.
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                handler.post(()->{
                    showBarcode(bmp);
                });
            } else {
                barcodeLoaded = true;
                String message = getResources().getString(R.string.something_went_wrong_please_try_again);
                handler.post(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                });
            }
        }catch(Exception e) {
            barcodeLoaded = true;
            e.printStackTrace();
            // The string is read through the application context rather than the fragment's
            // resources, so this path does not need the fragment to be attached.
            String message = FacebookSdk.getApplicationContext().getString(R.string.something_went_wrong_please_try_again);
            handler.post(() -> {
                progressDialog.dismiss();
                Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Called on the main thread. The content layout is made visible only once the image is set,
     * and the flag is set last.
     */
    private void showBarcode(Bitmap bmp) {
        contentLayout.setVisibility(View.VISIBLE);
        barcodeView.setImageBitmap(bmp);
        progressDialog.dismiss();
        barcodeLoaded = true;

    }

    @Override
    public void onResume() {
        try{
            ((ToolbarHost)Objects.requireNonNull(getActivity())).setBackEnabled(true);
            ((ToolbarHost)Objects.requireNonNull(getActivity())).setTitle(getResources().getString(R.string.card_barcode));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
