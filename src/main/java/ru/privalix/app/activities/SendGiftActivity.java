/*
 * Screen where a logged-in user picks a virtual gift for the user whose id arrives in the
 * "user_id" intent extra, sees its price, adds an optional comment and private flag, and sends it.
 * onCreate checks the login and the id, binds the views and calls populate, which loads the gifts
 * asynchronously and fills a grid with one clickable image tile per gift. Tapping a tile records
 * mGiftId and shows the price. The send button's click listener is attached in onResume and
 * removed in onPause, and its send call goes to the API with SendCallback, which reports errors or
 * logs paid purchases and closes the screen. A language-change event relabels the views.
 */
package ru.privalix.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.api.VirtualGiftsApiClient;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AnalyticsHelper;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.MessagesHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.SettingsHelper;
import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Gift;

import androidx.appcompat.app.ActionBar;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Glide;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import com.bumptech.glide.request.target.Target;

public final class SendGiftActivity extends BaseActivity {
    /**
     * Returned by the overridden isBackNavigation; starts true, while bottom navigation starts
     * false.
     */
    private boolean isBackNavigation = true;
    private boolean isBottomNavigation;

    /**
     * Latest list from populate; SendCallback searches it for the sent gift's price.
     */
    private ArrayList<Gift> gifts = new ArrayList<>();

    /**
     * Recipient id from the intent; onCreate closes the screen before populate when it is not
     * positive.
     */
    private Integer mUserId;

    /**
     * Null until a tile is tapped; send refuses null or 0.
     */
    private Integer mGiftId;

    /**
     * Tile whose background is currently highlighted, so the next tap can clear it.
     */
    private LinearLayout lastChoosenGift;

    private GridLayout giftsContainer;

    private TextView tvPrice;

    private TextInputLayout comment;

    private Button btnSendGift;

    private CheckBox chkPrivate;

    private TextView price;

    private TextView tvCheckPrivate;

    /**
     * Inner class, so it reads the activity's fields at the moment the response arrives.
     */
    private final class SendCallback implements VirtualGiftsApiClient.SendResponse {
        SendCallback() {
        }

        @Override
        public void onFailure(ArrayList<String> errors) {
            Intrinsics.checkNotNullParameter(errors, "errors");
            NotificationHelper.Companion companion = NotificationHelper.Companion;
            SendGiftActivity sendGiftActivity = SendGiftActivity.this;
            // The error strings are all passed to the snackbar at once.
            String[] strArr = (String[]) errors.toArray(new String[0]);
            Intrinsics.checkNotNullExpressionValue(strArr, "toArray(...)");
            companion.snackbar(sendGiftActivity, R.id.content, strArr);
        }

        @Override
        public void onSuccess(String message) {
            Object sentGift;
            Intrinsics.checkNotNullParameter(message, "message");
            MessagesHelper instance = MessagesHelper.Companion.getInstance();
            if (instance != null) {
                instance.add(message);
            }
            ArrayList<Gift> gifts = SendGiftActivity.this.getGifts();
            SendGiftActivity sendGiftActivity = SendGiftActivity.this;
            Iterator<Gift> it = gifts.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    // areEqual compares the Integer ids with a null-safe equals, so a null mGiftId
                    // never matches a non-null gift id.
                    if (Intrinsics.areEqual(((Gift) next).getId(), sendGiftActivity.mGiftId)) {
                        sentGift = next;
                        break;
                    }
                } else {
                    sentGift = null;
                    break;
                }
            }
            if (sentGift != null) {
                Float price = ((Gift) sentGift).getPrice();
                // A missing price is treated as 0, as on the gift tile.
                if (price == null) {
                    price = Float.valueOf(0.0f);
                }
                // Only paid gifts are logged as purchases: a gift priced 0, or with no price,
                // sends no analytics event.
                if (price.floatValue() > 0.0f) {
                    Map<String, String> mutableMapOf = new HashMap<>();
                    mutableMapOf.put("payment_system", "account");
                    mutableMapOf.put("gift_payment_system", "account");
                    SendGiftActivity sendGiftActivity2 = SendGiftActivity.this;
                    Object giftId = sendGiftActivity2.mGiftId;
                    // A null id is logged as the text of an empty string.
                    mutableMapOf.put("gift_id_purchased", Convert.stringValue(giftId == null ? "" : giftId));
                    AnalyticsHelper.trackEvent("purchase_virtual_gift", mutableMapOf);
                }
            }
            // Runs after every success, whether or not the gift was found in the list.
            SendGiftActivity.this.close();
        }
    }

    // Opens the connection screen when a gift image fails to load without internet
    public static final class GiftImageListener implements RequestListener<Drawable> {
        private final SendGiftActivity activity;

        public GiftImageListener(SendGiftActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Intrinsics.checkNotNullParameter(target, "target");
            // Redirects only when the device is offline; other load failures are left alone.
            if (!Utils.INSTANCE.isConnectedToInternet()) {
                NavigationHelper.connect(activity);
            }
            // Returning false leaves Glide to finish the failure or success handling on the target
            // itself.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(target, "target");
            Intrinsics.checkNotNullParameter(dataSource, "dataSource");
            return false;
        }
    }

    /**
     * true attaches the send handler to the button and false detaches it; a button not yet bound
     * is skipped.
     */
    private final void addOrDeleteEvents(boolean add) {
        if (add) {
            View view = this.btnSendGift;
            if (view != null) {
                view.setOnClickListener(v -> addOrDeleteEvents$lambda$4(this, v));
                return;
            }
            return;
        }
        View view2 = this.btnSendGift;
        if (view2 != null) {
            view2.setOnClickListener(null);
        }
    }

    private static final void addOrDeleteEvents$lambda$4(SendGiftActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.send();
    }

    private final void send() {
        // Guards against sending before a tile is tapped and shows the localized empty-gift
        // message instead.
        if (this.mGiftId == null || this.mGiftId.intValue() == 0) {
            NotificationHelper.Companion.snackbar(this, R.id.content, LanguagePages.get("error_empty_gift"));
            return;
        }
        Map<String, String> mutableMapOf = new HashMap<>();
        Object id = this.mGiftId;
        mutableMapOf.put("gift_id_try", Convert.stringValue(id == null ? "" : id));
        // The attempt is logged before the request, so it is counted even when sending later
        // fails.
        AnalyticsHelper.trackEvent("engaged_virtual_gifts", mutableMapOf);
        // Both ids are unboxed before the call. The comment text falls back to an empty string
        // when the field or its EditText is missing, and the private flag to false.
        Integer num = this.mUserId;
        if (num != null) {
            int intValue = num.intValue();
            Integer num2 = this.mGiftId;
            if (num2 != null) {
                int intValue2 = num2.intValue();
                TextInputLayout comment = this.comment;
                EditText editText = comment != null ? comment.getEditText() : null;
                Object text = editText != null ? editText.getText() : null;
                CheckBox chkPrivate = this.chkPrivate;
                VirtualGiftsApiClient.send(intValue, intValue2, Convert.stringValue(text != null ? text : ""),
                        chkPrivate != null ? chkPrivate.isChecked() : false, new SendCallback());
            }
        }
    }

    /**
     * Every view is null-checked because a language event can arrive after onCreate left early for
     * the login screen, before setupUI bound them.
     */
    private final void setLangs() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(LanguagePages.get("choose_gift"));
        }
        if (this.price != null) {
            // The colon is appended after translation, so the label reads as the translated word
            // followed by ":".
            this.price.setText(LanguagePages.get("text_price") + ":");
        }
        if (this.tvCheckPrivate != null) {
            this.tvCheckPrivate.setText(LanguagePages.get("text_check_private"));
        }
        EditText editText = this.comment != null ? this.comment.getEditText() : null;
        if (editText != null) {
            editText.setHint(LanguagePages.get("text_comment"));
        }
        if (this.btnSendGift != null) {
            this.btnSendGift.setText(LanguagePages.get("btn_send"));
        }
    }

    /**
     * Needs setContentView to have run first; otherwise findViewById returns null for every field.
     */
    private final void setupUI() {
        this.giftsContainer = (GridLayout) findViewById(R.id.gifts_container);
        this.tvPrice = (TextView) findViewById(R.id.tvPrice);
        this.comment = (TextInputLayout) findViewById(R.id.comment);
        this.btnSendGift = (Button) findViewById(R.id.btn_send_gift);
        this.chkPrivate = (CheckBox) findViewById(R.id.chkPrivate);
        this.price = (TextView) findViewById(R.id.price);
        this.tvCheckPrivate = (TextView) findViewById(R.id.tvCheckPrivateText);
    }

    @Override
    public void close() {
        // The keyboard is hidden before finish so it does not stay open over the screen
        // underneath.
        Utils.hideKeyboard(this);
        finish();
    }

    public final TextInputLayout getComment() {
        return this.comment;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<Gift> getGifts() {
        return this.gifts;
    }

    public final GridLayout getGiftsContainer() {
        return this.giftsContainer;
    }

    public final TextView getPrice() {
        return this.price;
    }

    @Override
    public boolean isBackNavigation() {
        return this.isBackNavigation;
    }

    @Override
    public boolean isBottomNavigation() {
        return this.isBottomNavigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_gift);
        // Checked after setContentView, so the layout is set even when the screen hands over to
        // login and stops here.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(SendGiftActivity.this);
            return;
        }
        setupUI();

        Intent startingIntent = getIntent();
        if (startingIntent == null) {
            MessagesHelper instance = MessagesHelper.Companion.getInstance();
            if (instance != null) {
                instance.add(LanguagePages.get("error"));
            }
            close();
            return;
        }

        // A missing extra reads as 0, which fails the positive check below: a queued error message
        // is shown and the screen closes.
        Integer intValue = Integer.valueOf(startingIntent.getIntExtra("user_id", 0));
        mUserId = intValue;
        if ((intValue != null ? intValue.intValue() : 0) <= 0) {
            MessagesHelper instance2 = MessagesHelper.Companion.getInstance();
            if (instance2 != null) {
                instance2.add(LanguagePages.get("error"));
            }
            close();
            return;
        }
        // populate only starts the request, so the labels are set before any gift tile exists.
        populate();
        setLangs();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeLanguagePagesEvent event) {
        // Relabels after the base class has handled the event.
        super.onMessageEvent(event);
        setLangs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the activity registered in onResume, and the send handler is detached below so
        // taps are ignored while paused.
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        if (instance != null) {
            instance.setActivity(null);
        }
        try {
            addOrDeleteEvents(false);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, the method returns before registering the activity or attaching the
        // send handler.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(SendGiftActivity.this);
            return;
        }
        SendGiftActivity sendGiftActivity = SendGiftActivity.this;
        ApplicationHelper instance = ApplicationHelper.Companion.getInstance();
        if (instance != null) {
            instance.setActivity(sendGiftActivity);
        }
        try {
            sendGiftActivity.addOrDeleteEvents(true);
        } catch (Exception unused) {
        }
    }

    @Override
    public void setBackNavigation(boolean isBackNavigation) {
        this.isBackNavigation = isBackNavigation;
    }

    @Override
    public void setBottomNavigation(boolean isBottomNavigation) {
        this.isBottomNavigation = isBottomNavigation;
    }

    public final void setComment(TextInputLayout comment) {
        this.comment = comment;
    }

    public final void setGifts(ArrayList<Gift> gifts) {
        Intrinsics.checkNotNullParameter(gifts, "<set-?>");
        this.gifts = gifts;
    }

    public final void setGiftsContainer(GridLayout giftsContainer) {
        this.giftsContainer = giftsContainer;
    }

    public final void setPrice(TextView price) {
        this.price = price;
    }

    /**
     * Each successful load adds tiles on top of whatever the grid already holds. Failures are
     * ignored, so the grid stays empty, mGiftId stays null and send shows the empty-gift message.
     */
    private final void populate() {
        Integer num = this.mUserId;
        if (num != null) {
            int intValue = num.intValue();
            VirtualGiftsApiClient.get(intValue, new VirtualGiftsApiClient.GetResponse() {
                @Override
                public final void onSuccess(ArrayList<Gift> gifts) {
                    Intrinsics.checkNotNullParameter(gifts, "gifts");
                    Utils.dipToPixels(SendGiftActivity.this, 100.0f);
                    SendGiftActivity.this.setGifts(gifts);
                    for (Gift gift : gifts) {
                        LinearLayout layout = new LinearLayout(SendGiftActivity.this);
                        // Zero width with a column weight of 1 makes the tiles share each row's
                        // width equally; Integer.MIN_VALUE is GridLayout's UNDEFINED start, so
                        // each tile goes into the next free cell.
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(0, -2));
                        params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
                        layout.setLayoutParams(params);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setGravity(119);
                        int dpToPx = Utils.dpToPx(5);
                        layout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
                        GridLayout giftsContainer = SendGiftActivity.this.getGiftsContainer();
                        if (giftsContainer != null) {
                            giftsContainer.addView(layout);
                        }
                        ImageView view = new ImageView(SendGiftActivity.this);
                        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        view.setAdjustViewBounds(true);
                        layout.addView(view);
                        Context context = view.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                        int dipToPixels = Utils.dipToPixels(context, 100.0f);
                        // The image is loaded at 100 dp square with corners rounded by 10 pixels,
                        // and the listener opens the connection screen on failure when offline.
                        Glide.with(SendGiftActivity.this).load(gift.getImageUrl())
                                .listener(new GiftImageListener(SendGiftActivity.this))
                                .override(dipToPixels, dipToPixels).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(view);
                        // Each tile's click handler captures its own gift, so a tap selects
                        // exactly that gift.
                        layout.setOnClickListener(v -> populate$lambda$3$lambda$2(SendGiftActivity.this, gift, v));
                    }
                }

                @Override
                public void onFailure(ArrayList<String> errors) {
                    Intrinsics.checkNotNullParameter(errors, "errors");
                }
            });
        }
    }

    private static final void populate$lambda$3$lambda$2(SendGiftActivity this$0, Gift gift, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(gift, "$gift");
        Intrinsics.checkNotNullParameter(v, "v");
        // The tapped tile is highlighted first. The previous one is cleared only if it is a
        // different tile, so tapping the same tile twice keeps it highlighted.
        v.setBackgroundResource(R.drawable.gift_bg_rounded);
        this$0.mGiftId = gift.getId();
        if (this$0.lastChoosenGift != null) {
            LinearLayout linearLayout = this$0.lastChoosenGift;
            Intrinsics.checkNotNull(linearLayout);
            if (linearLayout != v) {
                LinearLayout linearLayout2 = this$0.lastChoosenGift;
                Intrinsics.checkNotNull(linearLayout2);
                linearLayout2.setBackgroundColor(ContextCompat.getColor(this$0, R.color.transparent));
            }
        }
        this$0.lastChoosenGift = (LinearLayout) v;
        String str = SettingsHelper.INSTANCE.getCurrency();
        Number price = gift.getPrice();
        // A missing price shows as zero.
        if (price == null) {
            price = Double.valueOf(0.0d);
        }
        String stringValue = Convert.stringValue(price);
        // A trailing ".00" is cut before the currency is appended: a price string "150.00" becomes
        // "150", while "12.50" and ".00" stay unchanged.
        if (stringValue.length() > 3) {
            String substring = stringValue.substring(stringValue.length() - 3);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
            if (Intrinsics.areEqual(substring, ".00")) {
                stringValue = stringValue.substring(0, stringValue.length() - 3);
                Intrinsics.checkNotNullExpressionValue(stringValue, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            }
        }
        // The currency is appended directly, with no space between the number and the currency.
        String priceText = stringValue + str;
        TextView textView = this$0.tvPrice;
        if (textView != null) {
            textView.setText(priceText);
        }
    }

}
