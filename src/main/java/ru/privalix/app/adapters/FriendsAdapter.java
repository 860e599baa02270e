/*
 * Feeds a RecyclerView with friends or friendship requests, turning each IFriend into a card, with
 * a "more" footer type also defined. onCreateViewHolder picks the holder from the type given by
 * getItemViewType, and onBindViewHolder fills a card with name, Glide-loaded round avatar, online
 * dot, selection checkbox, request buttons, comment, date and a list or gallery layout. The
 * approve and decline buttons call FriendlistApiClient; on success the matching entry is removed
 * from mFriends and the adapter notified, and on failure a snackbar is shown in the fragment's
 * activity. Checkboxes record user ids in mSelectedItems, which setDeleteMode clears and
 * getChecked returns as an array.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.FriendsFragment;
import ru.privalix.app.activities.FriendsRequestsFragment;
import ru.privalix.app.api.FriendlistApiClient;
import ru.privalix.app.events.FriendStatusChangedEvent;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.FriendshipRequest;
import ru.privalix.app.models.IFriend;
import ru.privalix.app.models.Upload;
import ru.privalix.app.models.User;

import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Holds the shared list and selection state that the nested holders and their listeners read and
 * change through the getters, so every holder works on the same adapter instance passed into its
 * constructor.
 */
public final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {
	/**
	 * When true, each bound card shows its selection checkbox, checked if its user id is in
	 * mSelectedItems.
	 */
	private boolean mDeleteMode;
	/**
	 * Backing list for card positions; position i binds mFriends.get(i), and the accept and
	 * decline callbacks remove entries from it directly.
	 */
	private ArrayList<IFriend> mFriends;
	/**
	 * Holds user ids, not adapter positions, so a selection stays with its user even after other
	 * rows are removed or reordered.
	 */
	private ArrayList<Integer> mSelectedItems;

	/**
	 * Source of the activity used for Glide, navigation and snackbars, and the target of the
	 * footer's next() call.
	 */
	private FriendsFragment fragment;
	/**
	 * Count compared with mFriends.size() when the footer is bound: the more button shows only
	 * while totalCount is larger, e.g. 25 total with 20 loaded shows it, 20 with 20 hides it.
	 */
	private int totalCount;
	/**
	 * Only "gallery" is checked for; any other value, including the default "list", gets the
	 * horizontal list layout.
	 */
	private String viewMode;

	/**
	 * Card row for one IFriend; the click listeners are created once here and read the user field
	 * at click time, so after recycling they act on whichever user was bound last.
	 */
	public static final class CardViewHolder extends ViewHolder {
		private CardView cardView;
		private ImageView avatarImage;
		private FrameLayout avatarLayout;
		private TextView nameView;
		private TextView textView;
		private TextView dateView;
		private TextView addonDateView;
		private TextView newCount;
		private ImageView onlineStatus;
		private LinearLayout actionsLayout;
		private LinearLayout boxLayout;
		private LinearLayout cellLayout;
		private LinearLayout selectedView;
		private CheckBox selectedCheckbox;
		private RelativeLayout contentView;
		private ImageView contentImage;
		private Button approveButton;
		private Button declineButton;
		/**
		 * Set on every bind, and null for an entry whose user is gone; all three click handlers
		 * skip their work when it or its id is null.
		 */
		private User user;
		private final View separatorView;

		public CardViewHolder(final View itemView, final FriendsAdapter adapter) {
			super(itemView);
			View v = itemView.findViewById(R.id.card);
			this.cardView = (CardView) v;
			v = itemView.findViewById(R.id.avatar);
			this.avatarImage = (ImageView) v;
			v = itemView.findViewById(R.id.avatar_layout);
			this.avatarLayout = (FrameLayout) v;
			v = itemView.findViewById(R.id.name);
			this.nameView = (TextView) v;
			v = itemView.findViewById(R.id.text);
			this.textView = (TextView) v;
			v = itemView.findViewById(R.id.date);
			this.dateView = (TextView) v;
			v = itemView.findViewById(R.id.addon_date);
			this.addonDateView = (TextView) v;
			v = itemView.findViewById(R.id.newCount);
			this.newCount = (TextView) v;
			v = itemView.findViewById(R.id.online_status);
			this.onlineStatus = (ImageView) v;
			v = itemView.findViewById(R.id.actions);
			this.actionsLayout = (LinearLayout) v;
			v = itemView.findViewById(R.id.box);
			this.boxLayout = (LinearLayout) v;
			v = itemView.findViewById(R.id.layout);
			this.cellLayout = (LinearLayout) v;
			v = itemView.findViewById(R.id.selected_view);
			this.selectedView = (LinearLayout) v;
			v = itemView.findViewById(R.id.selected_checkbox);
			this.selectedCheckbox = (CheckBox) v;
			v = itemView.findViewById(R.id.content_view);
			this.contentView = (RelativeLayout) v;
			v = itemView.findViewById(R.id.content_image);
			this.contentImage = (ImageView) v;
			v = itemView.findViewById(R.id.approve);
			this.approveButton = (Button) v;
			v = itemView.findViewById(R.id.decline);
			this.declineButton = (Button) v;
			v = itemView.findViewById(R.id.separator);
			this.separatorView = v;
			// The addon date is hidden once at creation and never shown again by the binding code.
			this.addonDateView.setVisibility(View.GONE);
			this.cardView.setOnClickListener(new CardViewHolder.CardClickListener(adapter, this));
			// Button labels come from LanguagePages keys, so they are set once per holder rather
			// than on each bind.
			this.approveButton.setText(LanguagePages.get("btn_approve"));
			this.approveButton.setOnClickListener(new CardViewHolder.AcceptClickListener(adapter, this));
			this.declineButton.setText(LanguagePages.get("decline"));
			this.declineButton.setOnClickListener(new CardViewHolder.DeclineClickListener(this, adapter));
		}

		/**
		 * Opens the bound user's page. The activity is looked up through the adapter's fragment
		 * and may still be null when there is no fragment; it is passed on as is.
		 */
		private static void handleCardClick(final FriendsAdapter adapter, final CardViewHolder holder, View view) {
			FragmentActivity activity = null;
			if(adapter != null && adapter.getFragment() != null) {
				FriendsFragment fragment = adapter.getFragment();
				activity = fragment != null ? fragment.getActivity() : null;
			}
			// Nothing happens for a card whose user was removed, since it has no id to navigate
			// to.
			if (holder.user != null) {
				Integer userId = holder.user.getId();
				if(userId != null) {
					NavigationHelper.view(activity, userId);
				}
			}
		}

		/**
		 * Accepts the bound user's request, but only when the adapter belongs to a
		 * FriendsRequestsFragment and the user id is positive; otherwise the tap does nothing.
		 */
		private static void handleAcceptClick(final FriendsAdapter adapter, final CardViewHolder holder, View view) {
			if(adapter != null && adapter.getFragment() instanceof FriendsRequestsFragment) {
				Integer userId = holder.user != null ? holder.user.getId() : null;
				if(userId != null && userId > 0) {
					FriendlistApiClient.acceptFriend(userId, new FriendlistApiClient.AcceptFriendResponse() {
						@Override
						public void onSuccess() {
							// Searches by user id instead of using the holder's position, because
							// rows may have shifted or been removed while the request was in
							// flight.
							for (int i = 0, size = adapter.getMFriends().size(); i < size; i++) {
								IFriend friend = adapter.getMFriends().get(i);
								User hUser = friend.getUser();
								// The holder's user is read again here, not captured at tap time,
								// so if the holder was rebound to another user meanwhile the row
								// removed is that other user's.
								if (hUser != null && Objects.equals(hUser.getId(), (holder.getUser() != null ? holder.getUser().getId() : null))) {
									// Removal and notifyItemRemoved use the same index and the
									// loop breaks right after, so the loop bound fixed at the
									// start is never read past the shortened list.
									adapter.getMFriends().remove(i);
									adapter.notifyItemRemoved(i);
									// Only acceptance posts FriendStatusChangedEvent, and it is
									// queued on the main looper so subscribers run after the
									// current callback and the removal notification have finished.
									Handler handler = new Handler(Looper.getMainLooper());
									Runnable runnable = () -> {
										EventBus.getDefault().post(new FriendStatusChangedEvent());
									};
									handler.post(runnable);
									break;
								}
							}
						}

						@Override
						public void onFailure(String[] errors) {
							// The errors array from the API is shown in a snackbar anchored on
							// R.id.content of the fragment's activity.
							FragmentActivity activity = null;
							if(adapter.getFragment() != null) {
								FriendsFragment fragment = adapter.getFragment();
								activity = fragment != null ? fragment.getActivity() : null;
							}
							NotificationHelper.Companion.snackbar(activity, R.id.content, errors);
						}
					});
				}
			}
		}

		/**
		 * Declines the bound user's request. Unlike accept it needs only a non-null id and does
		 * not check the fragment type, and on success it removes the row without posting an event.
		 */
		private static void handleDeclineClick(final CardViewHolder holder, final FriendsAdapter adapter, View view) {
			Integer userId = holder.user != null ? holder.user.getId() : null;
			if(userId != null) {
				FriendlistApiClient.declineFriend(userId, new FriendlistApiClient.DeclineFriendResponse() {
					@Override
					public void onSuccess() {
						// The size is read once; a null adapter or list gives a bound of 0, so the
						// loop body never runs.
						for(int i = 0, size = adapter != null && adapter.getMFriends() != null ? adapter.getMFriends().size() : 0; i < size; ++i) {
							if(adapter != null && adapter.getMFriends() != null) {
								IFriend friend = adapter.getMFriends().get(i);
								if(friend != null) {
									User user = friend.getUser();
									// Matches by user id the same way as accept, with the holder's
									// user read at callback time.
									if(user != null && Objects.equals(user.getId(), (holder.getUser() != null ? holder.getUser().getId() : null))) {
										adapter.getMFriends().remove(i);
										adapter.notifyItemRemoved(i);
										break;
									}
								}
							}
						}
					}

					@Override
					public void onFailure(String[] errors) {
						FragmentActivity activity = null;
						if(adapter != null && adapter.getFragment() != null) {
							FriendsFragment fragment = adapter.getFragment();
							activity = fragment != null ? fragment.getActivity() : null;
						}
						NotificationHelper.Companion.snackbar(activity, R.id.content, errors);
					}
				});
			}
		}

		/**
		 * Thin forwarders: each listener stores the adapter and holder and passes them to the
		 * static handler, so the handler code is shared and has no reference to the listener
		 * itself.
		 */
		private static final class AcceptClickListener implements View.OnClickListener {
			private FriendsAdapter adapter;
			private CardViewHolder holder;
			public AcceptClickListener(final FriendsAdapter adapter, final CardViewHolder holder) {
				this.adapter = adapter;
				this.holder = holder;
			}

			@Override
			public void onClick(View view) {
				onAcceptClick(this.adapter, this.holder, view);
			}

			public static void onAcceptClick(final FriendsAdapter adapter, final CardViewHolder holder, View view) {
				handleAcceptClick(adapter, holder, view);
			}
		}

		private static final class DeclineClickListener implements View.OnClickListener {
			private CardViewHolder holder;
			private FriendsAdapter adapter;

			public DeclineClickListener(final CardViewHolder holder, final FriendsAdapter adapter) {
				this.holder = holder;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View view) {
				onDeclineClick(this.holder, this.adapter, view);
			}

			public static void onDeclineClick(final CardViewHolder holder, final FriendsAdapter adapter, View view) {
				handleDeclineClick(holder, adapter, view);
			}
		}

		private static final class CardClickListener implements View.OnClickListener {
			private FriendsAdapter adapter;
			private CardViewHolder holder;

			public CardClickListener(final FriendsAdapter adapter, final CardViewHolder holder) {
				this.adapter = adapter;
				this.holder = holder;
			}

			@Override
			public void onClick(View view) {
				onCardClick(this.adapter, this.holder, view);
			}

			public static void onCardClick(final FriendsAdapter adapter, final CardViewHolder holder, View view) {
				handleCardClick(adapter, holder, view);
			}
		}

		/**
		 * Registered freshly on each bind after the old listener is removed, so only user taps,
		 * not the programmatic setChecked during binding, change the selection list.
		 */
		private static final class SelectionChangedListener implements CompoundButton.OnCheckedChangeListener {
			private CardViewHolder holder;
			private FriendsAdapter adapter;

			public SelectionChangedListener(final CardViewHolder holder, final FriendsAdapter adapter) {
				this.holder = holder;
				this.adapter = adapter;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSelectionChanged(this.holder, this.adapter, buttonView, isChecked);
			}

			public static void onSelectionChanged(final CardViewHolder holder, final FriendsAdapter adapter, CompoundButton button, boolean isChecked) {
				updateSelection(holder, adapter, button, isChecked);
			}

			/**
			 * Adds the user id when checked and removes one occurrence when unchecked; an entry
			 * with no user id leaves the selection untouched.
			 */
			private static final void updateSelection(final CardViewHolder mHolder, final FriendsAdapter adapter, CompoundButton button, boolean isChecked) {
				User user = mHolder.getUser();
				Integer id = user != null ? user.getId() : null;
				if (id != null) {
					// Unboxing to int matters below: adding an int boxes it again as an element,
					// and remove is given the index found by indexOf, because remove(int) on an
					// ArrayList removes by position, not by value.
					int i = id;
					if (isChecked) {
						adapter.mSelectedItems.add(i);
					}
					else if (adapter.mSelectedItems.contains(i)) {
						int index = adapter.mSelectedItems.indexOf(i);
						// The bounds check always passes after contains returned true; it only
						// guards the positional remove.
						if (index > -1 && index < adapter.mSelectedItems.size()) {
							adapter.mSelectedItems.remove(index);
						}
					}
				}
			}
		}

		public final LinearLayout getActionsLayout() {
			return this.actionsLayout;
		}

		public final TextView getAddonDateView() {
			return this.addonDateView;
		}

		public final ImageView getAvatarImage() {
			return this.avatarImage;
		}

		public final FrameLayout getAvatarLayout() {
			return this.avatarLayout;
		}

		public final LinearLayout getBoxLayout() {
			return this.boxLayout;
		}

		public final CardView getCardView() {
			return this.cardView;
		}

		public final LinearLayout getCellLayout() {
			return this.cellLayout;
		}

		public final ImageView getContentImage() {
			return this.contentImage;
		}

		public final RelativeLayout getContentView() {
			return this.contentView;
		}

		public final TextView getDateView() {
			return this.dateView;
		}

		public final TextView getNameView() {
			return this.nameView;
		}

		public final TextView getNewCount() {
			return this.newCount;
		}

		public final ImageView getOnlineStatus() {
			return this.onlineStatus;
		}

		public final CheckBox getSelectedCheckbox() {
			return this.selectedCheckbox;
		}

		public final LinearLayout getSelectedView() {
			return this.selectedView;
		}

		public final View getSeparatorView() {
			return this.separatorView;
		}

		public final TextView getTextView() {
			return this.textView;
		}

		public final User getUser() {
			return this.user;
		}

		public final void setActionsLayout(final LinearLayout actionsLayout) {
			this.actionsLayout = actionsLayout;
		}

		public final void setAddonDateView(final TextView addonDateView) {
			this.addonDateView = addonDateView;
		}

		public final void setAvatarImage(final ImageView avatarImage) {
			this.avatarImage = avatarImage;
		}

		public final void setAvatarLayout(final FrameLayout avatarLayout) {
			this.avatarLayout = avatarLayout;
		}

		public final void setBoxLayout(final LinearLayout boxLayout) {
			this.boxLayout = boxLayout;
		}

		public final void setCardView(final CardView cardView) {
			this.cardView = cardView;
		}

		public final void setCellLayout(final LinearLayout cellLayout) {
			this.cellLayout = cellLayout;
		}

		public final void setContentImage(final ImageView contentImage) {
			this.contentImage = contentImage;
		}

		public final void setContentView(final RelativeLayout contentView) {
			this.contentView = contentView;
		}

		public final void setDateView(final TextView dateView) {
			this.dateView = dateView;
		}

		public final void setNameView(final TextView nameView) {
			this.nameView = nameView;
		}

		public final void setNewCount(final TextView newCount) {
			this.newCount = newCount;
		}

		public final void setOnlineStatus(final ImageView onlineStatus) {
			this.onlineStatus = onlineStatus;
		}

		public final void setSelectedCheckbox(final CheckBox selectedCheckbox) {
			this.selectedCheckbox = selectedCheckbox;
		}

		public final void setSelectedView(final LinearLayout selectedView) {
			this.selectedView = selectedView;
		}

		public final void setTextView(final TextView textView) {
			this.textView = textView;
		}

		/**
		 * Called from onBindViewHolder before anything else reads the user, so the later getUser
		 * calls in the bind see this value.
		 */
		public final void setUser(final User user) {
			this.user = user;
		}

		/**
		 * Clears the avatar drawable when the holder object is finalized by the garbage collector.
		 */
		@Override
		public final void finalize() {
			this.avatarImage.setImageDrawable(null);
		}
	}

	/**
	 * Common base so one adapter type can return both cards and the footer from
	 * onCreateViewHolder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(final View itemView) {
			super(itemView);
		}
	}

	/**
	 * Footer row with a more button that asks the fragment to load the next page.
	 */
	public static final class MoreViewHolder extends FriendsAdapter.ViewHolder {
		private final Button mButton;
		private final LinearLayout mLayout;

		public MoreViewHolder(final View itemView, final FriendsAdapter adapter) {
			super(itemView);
			View v = itemView.findViewById(R.id.btMore);
			this.mButton = (Button) v;
			v = itemView.findViewById(R.id.layout);
			this.mLayout = (LinearLayout) v;
			// Starts hidden; onBindViewHolder shows it only when more friends remain on the server
			// than are loaded.
			this.mButton.setVisibility(View.GONE);
			this.mButton.setOnClickListener(new MoreClickListener(adapter));
		}

		/**
		 * With no adapter or no fragment the tap is ignored; otherwise FriendsFragment.next() is
		 * called and is left to fetch the next page.
		 */
		private static void handleMoreClick(final FriendsAdapter adapter, View view) {
			FriendsFragment fragment = null;
			if(adapter != null) {
				fragment = adapter.getFragment();
			}
			if (fragment != null) {
				fragment.next();
			}
		}

		private static final class MoreClickListener implements View.OnClickListener {
			private FriendsAdapter adapter;

			public MoreClickListener(final FriendsAdapter adapter) {
				this.adapter = adapter;
			}

			@Override
			public void onClick(View view) {
				handleMoreClick(this.adapter, view);
			}
		}

		public final Button getMButton() {
			return this.mButton;
		}

		public final LinearLayout getMLayout() {
			return this.mLayout;
		}
	}

	/**
	 * Starts with empty lists, delete mode off, total count 0 and the "list" view mode.
	 */
	public FriendsAdapter(FriendsFragment friendsFragment) {
		this.fragment = friendsFragment;
		this.mFriends = new ArrayList<>();
		this.mSelectedItems = new ArrayList<>();
		this.viewMode = "list";
	}

	public final FriendsFragment getFragment() {
		return this.fragment;
	}

	public final boolean getDeleteMode() {
		return this.mDeleteMode;
	}

	public final int getTotalCount() {
		return this.totalCount;
	}

	public final ArrayList<IFriend> getMFriends() {
		return this.mFriends;
	}

	public final ArrayList<Integer> getMSelectedItems() {
		return this.mSelectedItems;
	}

	public final String getViewMode() {
		return this.viewMode;
	}

	public final void setFragment(FriendsFragment friendsFragment) {
		this.fragment = friendsFragment;
	}

	/**
	 * Clearing first means switching the mode on or off always starts with nothing selected; the
	 * caller still has to rebind rows for checkboxes to appear or vanish.
	 */
	public final void setDeleteMode(boolean deleteMode) {
		this.mSelectedItems.clear();
		this.mDeleteMode = deleteMode;
	}

	public final void setTotalCount(int count) {
		this.totalCount = count;
	}

	/**
	 * Replaces the list reference, so later edits by the caller to the same list show in the
	 * adapter; no change notification is sent here.
	 */
	public final void setMFriends(ArrayList<IFriend> friends) {
		this.mFriends = friends;
	}

	public final void setMSelectedItems(ArrayList<Integer> selectedItems) {
		this.mSelectedItems = selectedItems;
	}

	public final void setViewMode(String viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Counts only mFriends, one card per entry.
	 */
	@Override
	public int getItemCount() {
		return this.mFriends.size();
	}

	// The position right after the last friend is the "more" footer.
	@Override
	public int getItemViewType(int position) {
		// Type 1 is the footer and 0 a card; onCreateViewHolder maps these numbers back to holder
		// classes.
		return this.isFooter(position) ? 1 : 0;
	}

	/**
	 * True only for the index equal to the list size, e.g. position 10 for 10 friends.
	 */
	public final boolean isFooter(int position) {
		return position == this.mFriends.size();
	}

	/**
	 * Every view property set for one case is also set for the other, because recycled holders
	 * keep whatever the previous binding left.
	 */
	@Override
	public void onBindViewHolder(FriendsAdapter.ViewHolder viewHolder, int position) {
		if (this.isFooter(position)) {
			MoreViewHolder moreViewHolder = (MoreViewHolder)viewHolder;
			if (this.totalCount > this.mFriends.size()) {
				moreViewHolder.getMButton().setVisibility(View.VISIBLE);
			} else {
				moreViewHolder.getMButton().setVisibility(View.GONE);
			}
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the
			// content.
			moreViewHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		} else {
			final CardViewHolder mHolder = (CardViewHolder)viewHolder;
			IFriend friend = this.mFriends.get(position);
			// Stored first so the listeners and the lookups below all read the same user.
			mHolder.setUser(friend.getUser());
			if (friend.getUser() != null) {
				User user = friend.getUser();
				// formatName(true) returns HTML, which is parsed into styled text before being
				// shown.
				Spanned formattedName = HtmlCompat.fromHtml(user.formatName(true), 0);
				SpannableStringBuilder spannable = new SpannableStringBuilder(formattedName);
				mHolder.getNameView().setText(spannable);
				final FragmentActivity activity;
				// requireActivity throws if the fragment is not attached, so the null branch is
				// taken only when there is no fragment at all.
				if (this.fragment != null) {
					activity = this.fragment.requireActivity();
				} else {
					activity = null;
				}
				if (activity != null) {
					RequestManager requests = Glide.with(activity);
					User holderUser = mHolder.getUser();
					Upload icon;
					String imagePath;
					// Uses the "big" image path of the user's icon; with no icon the path is null
					// and the load is left to Glide's failure handling with the user_big drawable.
					if (holderUser != null && (icon = holderUser.getIcon()) != null) {
						imagePath = icon.getImagePath("big");
					} else {
						imagePath = null;
					}
					((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requests.load(imagePath).listener(new RequestListener<Drawable>() {

						@Override
						public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
							Resources resources = activity.getResources();
							if (resources == null) {
								return false;
							}
							Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_big);
							RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
							roundedDrawable.setCircular(true);
							mHolder.getAvatarImage().setImageDrawable(roundedDrawable);
							return true;
						}

						@Override
						public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					}).placeholder(R.drawable.user_big)).error(R.drawable.user_big)).override(200, 200)).circleCrop()).into(mHolder.getAvatarImage());
				}
				User statusUser = mHolder.getUser();
				// The dot is shown only for the exact status code "online"; any other value, or no
				// user, sets the offline drawable but hides the view.
				if (Objects.equals(statusUser != null ? statusUser.getOnlineStatusCode() : null, "online")) {
					mHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(mHolder.getOnlineStatus().getContext(), R.drawable.online));
					mHolder.getOnlineStatus().setVisibility(View.VISIBLE);
				} else {
					mHolder.getOnlineStatus().setBackground(ContextCompat.getDrawable(mHolder.getOnlineStatus().getContext(), R.drawable.offline));
					mHolder.getOnlineStatus().setVisibility(View.GONE);
				}
				// The old listener is removed first; otherwise setChecked below would fire the
				// listener left from the previous bind and add or remove ids for whatever user it
				// held.
				mHolder.getSelectedCheckbox().setOnCheckedChangeListener(null);
				if (this.mDeleteMode) {
					CompoundButton compoundButton = mHolder.getSelectedCheckbox();
					ArrayList<Integer> selectedItems = this.mSelectedItems;
					User checkedUser = mHolder.getUser();
					Integer userId = checkedUser != null ? checkedUser.getId() : null;
					// A recycled checkbox keeps its last checked state outside delete mode, since
					// it is only reset here while delete mode is on.
					compoundButton.setChecked(selectedItems.contains(userId));
					mHolder.getSelectedView().setVisibility(View.VISIBLE);
				} else {
					mHolder.getSelectedView().setVisibility(View.GONE);
				}
				mHolder.getSelectedCheckbox().setOnCheckedChangeListener(new CardViewHolder.SelectionChangedListener(mHolder, this));
				// Approve and decline buttons show only for FriendshipRequest entries, plain
				// friends get none.
				if (friend instanceof FriendshipRequest) {
					mHolder.getActionsLayout().setVisibility(View.VISIBLE);
				} else {
					mHolder.getActionsLayout().setVisibility(View.GONE);
				}
			} else {
				// An entry without a user shows the "removed" text and the default avatar; the
				// Glide clear cancels any load still pending for this reused view so it can't
				// replace the default image later.
				mHolder.getNameView().setText(LanguagePages.get("removed"));
				Glide.with(mHolder.getAvatarImage()).clear(mHolder.getAvatarImage());
				mHolder.getAvatarImage().setImageResource(R.drawable.user_big);
				mHolder.getActionsLayout().setVisibility(View.GONE);
				mHolder.getOnlineStatus().setVisibility(View.GONE);
			}
			// Gallery mode stacks the avatar above the text at full width with no margins and
			// hides the text and separator; the comment step below may show the text again.
			if (Objects.equals(this.viewMode, "gallery")) {
				mHolder.getBoxLayout().setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-1, -2);
				avatarParams.setMargins(0, 0, 0, 0);
				mHolder.getAvatarLayout().setLayoutParams(avatarParams);
				int statusWidth = Utils.dpToPx(8);
				int statusHeight = Utils.dpToPx(8);
				FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(statusWidth, statusHeight);
				// In gallery mode the 8 dp status dot sits 10 dp in from the avatar's edge, in
				// list mode 5 dp.
				statusParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
				mHolder.getOnlineStatus().setLayoutParams((ViewGroup.LayoutParams)statusParams);
				mHolder.getTextView().setVisibility(View.GONE);
				mHolder.getSeparatorView().setVisibility(View.GONE);
			} else {
				// List mode puts the avatar beside the text at a fixed 75 dp square, with 15 dp to
				// its right and 5 dp below.
				mHolder.getBoxLayout().setOrientation(LinearLayout.HORIZONTAL);
				int avatarWidth = Utils.dpToPx(75);
				int avatarHeight = Utils.dpToPx(75);
				LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarWidth, avatarHeight);
				avatarParams.setMargins(0, 0, Utils.dpToPx(15), Utils.dpToPx(5));
				mHolder.getAvatarLayout().setLayoutParams(avatarParams);
				int statusWidth = Utils.dpToPx(8);
				int statusHeight = Utils.dpToPx(8);
				FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(statusWidth, statusHeight);
				statusParams.setMargins(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
				mHolder.getOnlineStatus().setLayoutParams((ViewGroup.LayoutParams)statusParams);
				mHolder.getTextView().setVisibility(View.VISIBLE);
				mHolder.getSeparatorView().setVisibility(View.VISIBLE);
			}
			// Runs after the layout step, so a non-empty comment shows the text view even in
			// gallery mode, while an empty or null one hides it in both modes.
			String comment = friend.getComment();
			if (comment != null && comment.length() > 0) {
				TextView textView = mHolder.getTextView();
				Spanned spanned = HtmlCompat.fromHtml(comment, 0);
				textView.setText(new SpannableStringBuilder(spanned));
				mHolder.getTextView().setVisibility(View.VISIBLE);
			} else {
				mHolder.getTextView().setVisibility(View.GONE);
			}
			// The date shown is the entry's modification time, formatted by Utils.
			mHolder.getDateView().setText(Utils.INSTANCE.formatDateAndTime(friend.getDateModified()));
			// The unread counter and content preview in the shared card layout are always hidden
			// for this list.
			mHolder.getNewCount().setVisibility(View.GONE);
			mHolder.getContentView().setVisibility(View.GONE);
			mHolder.getCellLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			// Bottom padding is 30 dp in gallery mode and 20 dp in list mode, converted to pixels
			// by Utils.dpToPx.
			mHolder.getCellLayout().setPadding(0, 0, 0, Utils.dpToPx(Objects.equals(this.viewMode, "gallery") ? 30 : 20));
		}
	}

	@Override
	public FriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 inflates users_more into a MoreViewHolder; 0 and any other value inflate
		// users_card into a CardViewHolder, and both get this adapter for their listeners.
		return (FriendsAdapter.ViewHolder) (viewType != 0 ? (viewType != 1 ? new FriendsAdapter.CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false), this) : new FriendsAdapter.MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_more, parent, false), this)) : new FriendsAdapter.CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_card, parent, false), this));
	}

	/**
	 * Returns the selected user ids in the order they were checked, as a new array that later
	 * selection changes do not touch.
	 */
	public final Integer[] getChecked() {
		// Passing an Integer[] to toArray makes it return an Integer[], so the cast on the next
		// line succeeds; an empty selection gives an empty array.
		Object[] objectArray = this.mSelectedItems.toArray(new Integer[0]);
		return (Integer[])objectArray;
	}
}
