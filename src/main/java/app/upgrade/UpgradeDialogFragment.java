/*
 * Subscription upsell dialog. onCreateDialog reads its arguments, picks a theme, inflates the
 * layout, fills in price text from the billing session and wires the buttons. Tapping upgrade logs
 * an event and launches a billing flow, using the first subscription offer or, when product
 * details are absent, the older SKU details. Only a successful launch registers a purchase
 * listener, which hands the result to the UI thread: code 0 switches to a thank-you state and
 * records the subscription time, and code 3 shows a pending state. The listener is cleared after
 * one result and again on dismiss.
 */
package app.upgrade;

import billing.BillingSession;

import billing.BillingManager;

import analytics.HitBuilders;

import analytics.implementation.AnalyticsConfig;

import util.ProductParams;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.AlarmListActivityMaterial;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.util.List;

public class UpgradeDialogFragment extends DialogFragment {

    /**
     * Cached in onCreateDialog and used later from purchase callbacks for the application context
     * and the UI thread.
     */
    Activity activity;
    SharedPreferences prefs;

    /**
     * Created in onCreateDialog; it supplies product details, the billing client and the single
     * purchase listener slot.
     */
    BillingSession billingSession;

    private AnalyticsConfig settings;

    private Button upgradeButton;
    private ImageButton closeButton;
    private TextView titleText;
    private TextView bodyText;
    private TextView footerText;
    LinearLayout extraLayout;

    /**
     * Read from arguments: the first decides whether success finishes the activity or relaunches
     * the alarm list, and the second replaces the title and body text.
     */
    private boolean shouldCloseActivity;
    private boolean fromSettingsScreen;

    /**
     * The product-details path needs a non-empty offer list whose first offer has a token;
     * otherwise params stay null and no flow is launched.
     */
    private void launchBillingFlow() {

        final ProductDetails productDetails = billingSession.getProductDetails();
        BillingFlowParams billingFlowParams = null;
        if (productDetails != null) {

            if (!productDetails.getSubscriptionOfferDetails().isEmpty() &&
                    productDetails.getSubscriptionOfferDetails().get(0).getOfferToken() != null) {
                ProductParams productDetailsParams =
                        ProductParams.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());

                billingFlowParams =
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams)
                                .setIsOfferPersonalized(false)
                                .build();
            }


        } else {
            // The SKU details fallback is used only when there are no product details at all.
            if (billingSession.getSkuDetails() != null) {
                billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(billingSession.getSkuDetails())
                        .setIsOfferPersonalized(false)
                        .build();
            }
        }


        // The listener is set only after launchBillingFlow reports code 0, so a failed or skipped
        // launch leaves no callback registered.
        if (billingFlowParams != null &&
                billingSession.getBillingClient().launchBillingFlow(getActivity(), billingFlowParams).getResponseCode() == 0) {
            billingSession.setPurchaseListener(this::dispatchPurchaseResult);
        }
    }

    private void onPurchaseResult(final int rc) {
        if (rc == 0) {
            // Days since first run, truncated: 53 hours gives "2".
            AlarmUtils.logAnalyticsEvent("experiments", "time_till_subscribing", Integer.toString((int) (AlarmUtils.getHoursSinceFirstRun(activity.getApplicationContext()) / 24)), settings);

            AlarmUtils.trackBillingFlowMessage("purchased", prefs, settings);

            showSuccessMessage();

            // Stores the purchase time in milliseconds in default preferences under
            // "subscriptionDateKey".
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                    .edit().putLong("subscriptionDateKey", System.currentTimeMillis()).apply();

            billingSession.completePurchase();
        } else if (rc == 3) {
            showPendingState();
        }
    }

    private void dispatchPurchaseResult(final int rc) {
        // onPurchaseResult changes views, so it is posted to the UI thread; the listener is then
        // cleared, so later results are ignored until the next launch.
        activity.runOnUiThread(
                () -> onPurchaseResult(rc)
        );

        billingSession.setPurchaseListener(null);
    }

    private void onUpgradeClicked(View unused) {
        AlarmUtils.trackBillingFlowMessage("clicked_on_upgrade", prefs, settings);
        launchBillingFlow();
    }

    private void onCloseClicked(View unused) {
        this.dismiss();
    }

    /**
     * Either finishes the host activity, or starts the alarm list as a new task with the existing
     * task cleared.
     */
    private void onSuccessClicked(View unused) {
        if (shouldCloseActivity) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), AlarmListActivityMaterial.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity());
            startFragmentActivity(this, intent, options.toBundle());
        }
    }

    /**
     * The flags go into the arguments Bundle so they survive fragment recreation; onCreateDialog
     * reads them back.
     */
    public static UpgradeDialogFragment newInstance(boolean shouldCloseActivity, boolean fromSettingsScreen) {
        UpgradeDialogFragment f = new UpgradeDialogFragment();

        // Supply creator argument as an arguments.
        Bundle args = new Bundle();
        args.putBoolean("shouldCloseActivity", shouldCloseActivity);
        args.putBoolean("fromSettingsScreen", fromSettingsScreen);
        f.setArguments(args);

        return f;
    }

    /**
     * Records the purchase token, then points both buttons at the success handler. Requires
     * getActivePurchase() to be non-null.
     */
    private void showSuccessMessage() {
        prefs.edit().putString("showedSuccessMessageForToken", billingSession.getActivePurchase().getPurchaseToken()).apply();
        String subscriptionToken = billingSession.getActivePurchase().getPurchaseToken();
        final View.OnClickListener onClickNext = this::onSuccessClicked;
        prefs.edit().putString("showedSuccessMessageForToken", subscriptionToken).apply();

        titleText.setText(getString(R.string.purchase_thank_you));
        bodyText.setText(getString(R.string.purchase_thank_you_text));
        upgradeButton.setText(getString(R.string.next));
        upgradeButton.setOnClickListener(onClickNext);
        // Close is also pointed at the success handler, so after a purchase it no longer just
        // dismisses the dialog.
        closeButton.setOnClickListener(onClickNext);
        footerText.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
    }

    /**
     * Only the texts change and the footer is hidden; the button's click listener stays as it was.
     */
    private void showPendingState() {
        titleText.setText(getString(R.string.purchase_pending_title));
        bodyText.setText(getString(R.string.purchase_pending_text));
        upgradeButton.setText(getString(R.string.okay));
        footerText.setVisibility(View.GONE);
    }

    public static void startFragmentActivity(final Fragment fragment, final Intent intent,
                                             final Bundle options) {
        // Logs a fixed message, then starts the activity only when an intent is given.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
        // Safe guard the intent
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent, options);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder;
        // Cached before anything else, because the callbacks and themes below depend on it.
        activity = getActivity();

        // Without arguments, both flags stay false.
        if(getArguments() != null) {
            shouldCloseActivity = getArguments().getBoolean("shouldCloseActivity");
            fromSettingsScreen = getArguments().getBoolean("fromSettingsScreen");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        settings = ((MyAppClass)activity.getApplication()).getTracker();
        HitBuilders.create()
                .newScreenView("/DisableWokeScreenDialog")
                .send(settings);

        AlarmUtils.trackBillingFlowMessage("saw_purchase_dialog",prefs,settings);
        Context context = getContext();

        // Each dialog creation builds a new BillingManager and takes its session.
        billingSession = new BillingManager(context.getApplicationContext()).getSession();

        // Night mode maps the stored theme color (default 6) to a style; unlisted values keep
        // Purple. Day mode uses the activity's own theme.
        if(AlarmUtils.isNightTheme(prefs)) {
            int theme = R.style.AppTheme_Purple;
            switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 5:
                    theme = R.style.AppTheme_Blue;
                    break;
                case 6:
                    theme = R.style.AppTheme_Purple;
                    break;
                case 7:
                    theme = R.style.AppTheme_Pink;
                    break;
                case 8:
                    theme = R.style.AppTheme_White;
                    break;
            }
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, theme);
            builder = new AlertDialog.Builder(ctw);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        // Inflated with no parent because the AlertDialog takes ownership of the view through
        // setView.
        View root = getActivity().getLayoutInflater().inflate(R.layout.subscribe_dialog, null);
        builder.setView(root);

        titleText = root.findViewById(R.id.titleText);
        upgradeButton = root.findViewById(R.id.upgradeButton);
        closeButton = root.findViewById(R.id.close_button);
        bodyText = root.findViewById(R.id.bodyText);
        footerText = root.findViewById(R.id.footerText);
        extraLayout = root.findViewById(R.id.extraLayout);

        try {
            // The price comes from the first offer's first pricing phase; a null anywhere in this
            // chain throws the NullPointerException caught below.
            List<ProductDetails.SubscriptionOfferDetails> products = billingSession.getProductDetails().getSubscriptionOfferDetails();
            if (products != null) {
                String prize = products.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

                if(!fromSettingsScreen) {
                    bodyText.setText(getString(R.string.subscribe_description_1, prize));
                }
                upgradeButton.setText(getString(R.string.subscribe_upgrade_button, prize));
            }
        } catch (NullPointerException e) {
            // Logs which billing piece was missing, then shows the fallback text and hides the
            // upgrade button, so no purchase can be started.
            if(billingSession == null) {
                AlarmUtils.logAnalyticsEvent("errors", "upgrade_screen","billing_data_null",settings);
            } else if(billingSession.getProductDetails() == null) {
                AlarmUtils.logAnalyticsEvent("errors", "upgrade_screen","product_details_null",settings);
            }
            bodyText.setText(getString(R.string.subscribe_description_2));
            upgradeButton.setVisibility(View.GONE);
        }

        // The settings-screen text overrides any price-based body set above, while the button
        // keeps its price label.
        if(fromSettingsScreen) {
            titleText.setText(R.string.upgrade_to_pro);
            bodyText.setText(R.string.upgrade_pro_description);
        }

        upgradeButton.setOnClickListener(this::onUpgradeClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        String priceText = getString(R.string.subscribe_price_1);
        // The footer joins part 1 and part 2 directly, then adds part 3 after a space.
        priceText = priceText + getString(R.string.subscribe_price_2) + " " + getString(R.string.subscribe_price_3);

        footerText.setText(priceText);

        // The "subscribeToImproveAppB" flow variant swaps in another icon at 24 dp square and its
        // own description; the "---" default leaves the layout unchanged.
        if(prefs.getString("versionOfTheFlow", "---").equals("subscribeToImproveAppB")) {
            ImageView mainIcon = root.findViewById(R.id.mainIcon);
            TextView descriptionText = root.findViewById(R.id.descriptionText);

            mainIcon.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.subscribe_image_1));
            mainIcon.getLayoutParams().height = (int)AlarmUtils.dpToPx(24,activity.getApplicationContext());
            mainIcon.getLayoutParams().width = mainIcon.getLayoutParams().height;
            descriptionText.setText(getString(R.string.upgrade_to_pro_improve_app_text));
        }

        // The button's tint and text color follow the stored theme.
        ViewCompat.setBackgroundTintList(upgradeButton, ContextCompat.getColorStateList(activity.getApplicationContext(), AlarmUtils.getTextColorForTheme(prefs)));
        upgradeButton.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), AlarmUtils.getThemeAccent(prefs)));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (billingSession != null) {
            billingSession.setPurchaseListener(null);
        }
    }
}
