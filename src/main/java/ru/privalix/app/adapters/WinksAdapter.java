/*
 * Feeds a RecyclerView with a paged list of winks, each drawn as a card with its sender's name,
 * date and circular photo, followed by one footer row that holds a "view more" button. The owning
 * fragment passes pages in through updateData, which appends winks and merges the sender map,
 * while count keeps the total passed with the latest page. The footer button is shown only while
 * that total exceeds the loaded winks, and it asks the fragment for the next page. Reply and
 * ignore call the winks API, drop the wink on success, lower count, and report the outcome through
 * a snackbar.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.R;
import ru.privalix.app.activities.WinksFragment;
import ru.privalix.app.api.WinksApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;
import ru.privalix.app.models.Wink;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import androidx.core.text.HtmlCompat;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class WinksAdapter extends RecyclerView.Adapter<WinksAdapter.ViewHolder> {
	/**
	 * View type values: getItemViewType returns 0 for a card and 1 for the footer, and
	 * onCreateViewHolder builds the footer holder only for 1.
	 */
	private static final int TYPE_CARD = 0;
	private static final int TYPE_FOOTER = 1;

	public static final Companion Companion = new Companion();
	/**
	 * Total passed to the latest updateData call. It is compared with mDataset.size() to decide
	 * whether the footer button shows, and it drops by one after each successful reply or ignore.
	 */
	int count;
	final WinksFragment fragment;
	/**
	 * Loaded winks in display order. Adapter position i shows mDataset[i], and position
	 * mDataset.size() is the footer.
	 */
	ArrayList<Wink> mDataset;
	/**
	 * Senders keyed by user id and merged across pages, so a later page's entry for the same id
	 * replaces the earlier one.
	 */
	private final Map<Integer, User> mUsers;

	/**
	 * Calling updateData with empty inputs sets count to 0, so the footer button stays hidden
	 * until real data arrives.
	 */
	public WinksAdapter(WinksFragment fragment) {
		this.fragment = fragment;
		this.mDataset = new ArrayList<>();
		this.mUsers = new HashMap();
		updateData(new ArrayList<>(), 0, new HashMap());
	}

	/**
	 * Empties winks and senders but leaves count unchanged and sends no change notification, so
	 * refreshing the list is left to the caller.
	 */
	public final void clearData() {
		this.mDataset.clear();
		this.mUsers.clear();
	}

	/**
	 * Appends rather than replaces, so successive pages accumulate; clearData is what starts a
	 * fresh list. For example, a first page of 20 winks with count 45 leaves the footer button
	 * visible, and it hides once all 45 are loaded. No notify call is made here.
	 */
	public final void updateData(ArrayList<Wink> winks, int count, Map<Integer, ? extends User> users) {
		Intrinsics.checkNotNullParameter(winks, "winks");
		Intrinsics.checkNotNullParameter(users, "users");
		this.count = count;
		this.mDataset.addAll(winks);
		for (Map.Entry<Integer, ? extends User> next : users.entrySet()) {
			this.mUsers.put(next.getKey(), next.getValue());
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		Intrinsics.checkNotNullParameter(viewHolder, "holder");
		// The footer occupies the single position just past the last wink.
		if (isFooter(i)) {
			MoreViewHolder moreViewHolder = (MoreViewHolder) viewHolder;
			moreViewHolder.getMButton().setText(LanguagePages.get("view_more"));
			// Example: with count 45 and 20 winks loaded, 45 > 20 shows the button; with all 45
			// loaded, 45 > 45 fails and the button is hidden.
			if (this.count > this.mDataset.size()) {
				moreViewHolder.getMButton().setVisibility(View.VISIBLE);
			} else {
				moreViewHolder.getMButton().setVisibility(View.GONE);
			}
			// -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
			moreViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			return;
		}

		CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
		Object obj = this.mDataset.get(i);
		Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
		Wink wink = (Wink) obj;
		// The colour is set on every bind because holders are recycled; without the else branch, a
		// card reused after a "replied" wink would keep the highlight.
		if (this.fragment != null) {
			if (Intrinsics.areEqual(wink.getType(), "replied")) {
				cardViewHolder.getMCard().setBackgroundColor(ContextCompat.getColor(this.fragment.requireActivity(), R.color.highlight));
			} else {
				cardViewHolder.getMCard().setBackgroundColor(ContextCompat.getColor(this.fragment.requireActivity(), R.color.white));
			}
		}
		// Users are keyed by the sender's id. A wink whose sender was not delivered is shown as
		// "somebody" with an empty date, no user id and the default photo.
		if (this.mUsers.containsKey(wink.getFromId())) {
			User user = this.mUsers.get(wink.getFromId());
			Intrinsics.checkNotNull(user);
			// Both ids are set here and in the unknown-sender branch, so a recycled holder never
			// keeps the ids of the wink it showed before, and its click handlers act on the
			// current wink.
			cardViewHolder.setMWinkId(wink.getId());
			cardViewHolder.setMUserId(user.getId());
			cardViewHolder.getMName().setText(HtmlCompat.fromHtml(user.formatName(), 0));
			cardViewHolder.getMDate().setText(Utils.INSTANCE.formatDateAndTime(wink.getCreated()));
			WinksFragment winksFragment = this.fragment;
			if (winksFragment != null) {
				((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(winksFragment).load(user.getIcon().getImagePath("small")).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
						Intrinsics.checkNotNullParameter(target, "target");
						Resources resources = WinksAdapter.this.fragment.requireActivity().getResources();
						// Returning false lets the library fall back to the error drawable set on
						// the request.
						if (resources == null) {
							return false;
						}
						// Show the default avatar when the photo can't be loaded
						Bitmap bitmap = BitmapFactory.decodeResource(WinksAdapter.this.fragment.requireActivity().getResources(), R.drawable.user_big);
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
						roundedDrawable.setCircular(true);
						cardViewHolder.getMPhoto().setImageDrawable(roundedDrawable);
						// Returning true marks the failure as handled, so the library does not
						// replace the circular default avatar set just above with its own error
						// drawable.
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						Intrinsics.checkNotNullParameter(model, "model"); Intrinsics.checkNotNullParameter(target, "target"); Intrinsics.checkNotNullParameter(dataSource, "dataSource");
						// Returning false lets the library place the loaded image into the
						// ImageView as usual.
						return false;
					}
				}).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(100, 100)).circleCrop()).into(cardViewHolder.getMPhoto());
			}
		} else {
			cardViewHolder.setMWinkId(wink.getId());
			cardViewHolder.setMUserId(null);
			if (this.fragment != null) {
				// Clearing cancels any load still pending for this ImageView from an earlier bind,
				// so a late photo cannot overwrite the default avatar set next.
				com.bumptech.glide.Glide.with(this.fragment).clear(cardViewHolder.getMPhoto());
			}
			cardViewHolder.getMPhoto().setImageResource(R.drawable.user_big);
			cardViewHolder.getMName().setText(LanguagePages.get("somebody"));
			cardViewHolder.getMDate().setText("");
		}
		// The reply label is set for both known and unknown senders.
		cardViewHolder.getMReply().setText(LanguagePages.get("wink_back"));
		cardViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Intrinsics.checkNotNullParameter(viewGroup, "parent");
		// View type 1 gives the footer holder; 0 and any other value give a card holder built from
		// the same card layout.
		return i != 0 ? i != 1 ? new CardViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.winks_card, viewGroup, false)) : new MoreViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.winks_more, viewGroup, false)) : new CardViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.winks_card, viewGroup, false));
	}

	// One extra item for the "view more" footer
	@Override
	public int getItemCount() {
		return this.mDataset.size() + 1;
	}

	@Override
	public int getItemViewType(int i) {
		// Example: with 3 winks, getItemCount is 4, so positions 0 to 2 return 0 (card) and
		// position 3 returns 1 (footer).
		return i == this.mDataset.size() ? 1 : 0;
	}

	/**
	 * Uses the same test as getItemViewType, so onBindViewHolder's cast to MoreViewHolder matches
	 * the holder built for that position.
	 */
	public final boolean isFooter(int i) {
		return i == this.mDataset.size();
	}

	public static final class Companion {
		private Companion() {
		}
	}

	/**
	 * Footer row: holds the "view more" button and its layout.
	 */
	public static final class MoreViewHolder extends ViewHolder {
		private Button mButton;
		private LinearLayout mLayout;

		public MoreViewHolder(WinksAdapter winksAdapter, View view) {
			super(winksAdapter, view);
			Intrinsics.checkNotNullParameter(winksAdapter, "adapter");
			Intrinsics.checkNotNullParameter(view, "itemView");
			View findViewById = view.findViewById(R.id.btMore);
			Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
			this.mButton = (Button) findViewById;
			View findViewById2 = view.findViewById(R.id.layout);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
			this.mLayout = (LinearLayout) findViewById2;
			// Stays hidden until onBindViewHolder compares count with the loaded winks.
			this.mButton.setVisibility(View.GONE);
			this.mButton.setOnClickListener(v -> loadNextPage(this, v));
		}

		/**
		 * Delegates paging to the fragment and does nothing when the adapter has no fragment.
		 */
		private static final void loadNextPage(MoreViewHolder moreViewHolder, View view) {
			Intrinsics.checkNotNullParameter(moreViewHolder, "this$0");
			WinksFragment winksFragment = moreViewHolder.getMAdapter().fragment;
			if (winksFragment != null) {
				winksFragment.nextPage();
			}
		}

		public final Button getMButton() {
			return this.mButton;
		}

		public final LinearLayout getMLayout() {
			return this.mLayout;
		}

		public final void setMButton(Button button) {
			Intrinsics.checkNotNullParameter(button, "<set-?>");
			this.mButton = button;
		}

		public final void setMLayout(LinearLayout linearLayout) {
			Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
			this.mLayout = linearLayout;
		}
	}

	/**
	 * Base holder that keeps the adapter so click handlers can reach its fragment, dataset and
	 * count.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private WinksAdapter mAdapter;

		public ViewHolder(WinksAdapter winksAdapter, View view) {
			super(view);
			Intrinsics.checkNotNullParameter(winksAdapter, "mAdapter");
			Intrinsics.checkNotNullParameter(view, "itemView");
			this.mAdapter = winksAdapter;
		}

		public final WinksAdapter getMAdapter() {
			return this.mAdapter;
		}

		public final void setMAdapter(WinksAdapter winksAdapter) {
			Intrinsics.checkNotNullParameter(winksAdapter, "<set-?>");
			this.mAdapter = winksAdapter;
		}
	}

	/**
	 * The card row holds the views for one wink. mWinkId is set on every bind and mUserId only
	 * when the sender is known; they are used by the profile, reply and ignore actions.
	 */
	public static final class CardViewHolder extends ViewHolder {
		private LinearLayout mCard;
		private Integer mUserId;
		private TextView mDate;
		private LinearLayout mLayout;
		private TextView mName;
		private ImageView mPhoto;
		private Button mReply;
		private ImageView mIgnore;
		private Integer mWinkId;

		public CardViewHolder(WinksAdapter winksAdapter, View view) {
			super(winksAdapter, view);
			Intrinsics.checkNotNullParameter(winksAdapter, "adapter");
			Intrinsics.checkNotNullParameter(view, "itemView");
			View findViewById = view.findViewById(R.id.winks_card);
			Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
			this.mCard = (LinearLayout) findViewById;
			View findViewById2 = view.findViewById(R.id.user_name);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
			this.mName = (TextView) findViewById2;
			View findViewById3 = view.findViewById(R.id.user_photo);
			Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
			this.mPhoto = (ImageView) findViewById3;
			View findViewById4 = view.findViewById(R.id.view_date);
			Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
			this.mDate = (TextView) findViewById4;
			View findViewById5 = view.findViewById(R.id.reply);
			Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
			this.mReply = (Button) findViewById5;
			View findViewById6 = view.findViewById(R.id.ignore);
			Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
			this.mIgnore = (ImageView) findViewById6;
			View findViewById7 = view.findViewById(R.id.winks_card);
			Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
			this.mLayout = (LinearLayout) findViewById7;
			CardViewHolder holder = this;
			// Listeners are registered once per holder and read mUserId and mWinkId only when
			// clicked, so they act on whichever wink is bound at that moment.
			this.mCard.setOnClickListener(v -> openProfile(winksAdapter, holder, v));
			this.mReply.setOnClickListener(v -> sendReply(holder, v));
			this.mIgnore.setOnClickListener(v -> ignoreWink(holder, v));
		}

		/**
		 * Opens the sender's profile. Nothing happens for an unknown-sender card, whose mUserId is
		 * null, or when the adapter has no fragment.
		 */
		private static final void openProfile(WinksAdapter winksAdapter, CardViewHolder cardViewHolder, View view) {
			Intrinsics.checkNotNullParameter(winksAdapter, "$adapter");
			Intrinsics.checkNotNullParameter(cardViewHolder, "this$0");
			if (winksAdapter.fragment != null) {
				FragmentActivity activity = winksAdapter.fragment.requireActivity();
				Integer num = cardViewHolder.mUserId;
				if (num != null) {
					NavigationHelper.view(activity, num);
				}
			}
		}

		private static final void sendReply(CardViewHolder cardViewHolder, View view) {
			Intrinsics.checkNotNullParameter(cardViewHolder, "this$0");
			// Cards with an unknown sender have no user id, so the reply tap sends nothing.
			if (cardViewHolder.mUserId != null) {
				WinksApiClient.send(cardViewHolder.mUserId, new WinksApiClient.SendResponse() {
					@Override
					public void onFailure(String[] strArr) {
						Intrinsics.checkNotNullParameter(strArr, "errors");
						NotificationHelper.Companion companion = NotificationHelper.Companion;
						WinksFragment winksFragment = cardViewHolder.getMAdapter().fragment;
						companion.snackbar(winksFragment != null ? winksFragment.getActivity() : null, R.id.content, strArr);
					}

					@Override
					public void onSuccess(String[] strArr) {
						Intrinsics.checkNotNullParameter(strArr, "messages");
						// Linear search for the wink whose id equals this holder's mWinkId. The
						// first match is removed and notifyItemRemoved is called with its
						// position, so the rows below and the footer shift up by one; the loop
						// stops right after the removal.
						int size = cardViewHolder.getMAdapter().mDataset.size();
						int i = 0;
						while (true) {
							if (i < size) {
								if (Intrinsics.areEqual(cardViewHolder.getMAdapter().mDataset.get(i).getId(), cardViewHolder.getMWinkId())) {
									cardViewHolder.getMAdapter().mDataset.remove(cardViewHolder.getMAdapter().mDataset.get(i));
									cardViewHolder.getMAdapter().notifyItemRemoved(i);
									break;
								}
								i++;
							} else {
								break;
							}
						}
						WinksAdapter mAdapter = cardViewHolder.getMAdapter();
						// When count reaches zero after this decrement, the fragment is told to
						// show its empty state.
						mAdapter.count = mAdapter.count - 1;
						if (cardViewHolder.getMAdapter().count == 0) {
							WinksFragment winksFragment = cardViewHolder.getMAdapter().fragment;
							if (winksFragment != null) {
								winksFragment.showNoWinks();
							}
						}
						// Shows the success messages in a snackbar, passing the fragment's
						// activity, or null when the adapter has no fragment.
						NotificationHelper.Companion companion = NotificationHelper.Companion;
						WinksFragment winksFragment2 = cardViewHolder.getMAdapter().fragment;
						companion.snackbar(winksFragment2 != null ? winksFragment2.getActivity() : null, R.id.content, strArr);
					}
				});
			}
		}

		/**
		 * Follows the same flow as sendReply but calls the ignore endpoint; it does nothing for a
		 * card whose sender is unknown.
		 */
		private static final void ignoreWink(CardViewHolder cardViewHolder, View view) {
			Intrinsics.checkNotNullParameter(cardViewHolder, "this$0");
			if (cardViewHolder.mUserId != null) {
				WinksApiClient.ignore(cardViewHolder.mUserId, new WinksApiClient.IgnoreResponse() {
					@Override
					public void onFailure(String[] strArr) {
						Intrinsics.checkNotNullParameter(strArr, "errors");
						NotificationHelper.Companion companion = NotificationHelper.Companion;
						WinksFragment winksFragment = cardViewHolder.getMAdapter().fragment;
						companion.snackbar(winksFragment != null ? winksFragment.getActivity() : null, R.id.content, strArr);
					}

					@Override
					public void onSuccess(String[] strArr) {
						Intrinsics.checkNotNullParameter(strArr, "messages");
						// Removes the ignored wink by matching its id against mWinkId, then
						// notifies the removal at its position.
						int size = cardViewHolder.getMAdapter().mDataset.size();
						int i = 0;
						while (true) {
							if (i < size) {
								if (Intrinsics.areEqual(cardViewHolder.getMAdapter().mDataset.get(i).getId(), cardViewHolder.getMWinkId())) {
									cardViewHolder.getMAdapter().mDataset.remove(cardViewHolder.getMAdapter().mDataset.get(i));
									cardViewHolder.getMAdapter().notifyItemRemoved(i);
									break;
								}
								i++;
							} else {
								break;
							}
						}
						WinksAdapter mAdapter = cardViewHolder.getMAdapter();
						// count drops by one, and at zero the fragment shows its empty state.
						mAdapter.count = mAdapter.count - 1;
						if (cardViewHolder.getMAdapter().count == 0) {
							WinksFragment winksFragment = cardViewHolder.getMAdapter().fragment;
							if (winksFragment != null) {
								winksFragment.showNoWinks();
							}
						}
						NotificationHelper.Companion companion = NotificationHelper.Companion;
						WinksFragment winksFragment2 = cardViewHolder.getMAdapter().fragment;
						companion.snackbar(winksFragment2 != null ? winksFragment2.getActivity() : null, R.id.content, strArr);
					}
				});
			}
		}

		public final LinearLayout getMCard() {
			return this.mCard;
		}

		public final TextView getMDate() {
			return this.mDate;
		}

		public final LinearLayout getMLayout() {
			return this.mLayout;
		}

		public final TextView getMName() {
			return this.mName;
		}

		public final ImageView getMPhoto() {
			return this.mPhoto;
		}

		public final Button getMReply() {
			return this.mReply;
		}

		public final Integer getMUserId() {
			return this.mUserId;
		}

		public final Integer getMWinkId() {
			return this.mWinkId;
		}

		public final void setMCard(LinearLayout linearLayout) {
			Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
			this.mCard = linearLayout;
		}

		public final void setMDate(TextView textView) {
			Intrinsics.checkNotNullParameter(textView, "<set-?>");
			this.mDate = textView;
		}

		public final void setMLayout(LinearLayout linearLayout) {
			Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
			this.mLayout = linearLayout;
		}

		public final void setMName(TextView textView) {
			Intrinsics.checkNotNullParameter(textView, "<set-?>");
			this.mName = textView;
		}

		public final void setMPhoto(ImageView imageView) {
			Intrinsics.checkNotNullParameter(imageView, "<set-?>");
			this.mPhoto = imageView;
		}

		public final void setMReply(Button button) {
			Intrinsics.checkNotNullParameter(button, "<set-?>");
			this.mReply = button;
		}

		/**
		 * Unlike the other setters, this one has no null check, because null marks a card whose
		 * sender was not delivered.
		 */
		public final void setMUserId(Integer num) {
			this.mUserId = num;
		}

		/**
		 * Set on every bind and used by the reply and ignore handlers to find the row to remove.
		 */
		public final void setMWinkId(Integer num) {
			this.mWinkId = num;
		}
	}
}
