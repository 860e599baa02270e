/*
 * Binds ticket chat messages into a RecyclerView, choosing one of two bubble layouts by whether
 * each message comes from an admin. Each bind shows the message's time or a sending label, a day
 * header when the message is flagged for one, and the escaped message text. The messages list is
 * replaced through setMessages, which does not notify the RecyclerView itself.
 */
package ru.privalix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import ru.privalix.app.R;
import ru.privalix.app.activities.TicketsActivity;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.TicketMessage;


public final class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.ViewHolder> {
   private TicketsActivity activity;
   private ArrayList<TicketMessage> messages;
   private String groupedMessageDay;

   public static class ViewHolder extends RecyclerView.ViewHolder {
      public ViewHolder(View itemView) {
         super(itemView);
      }
   }

   public static final class MessageViewHolder extends ViewHolder {
      private TextView mDate;
      private ImageView mImage;
      private TextView mText;
      private TextView mDay;
      private LinearLayout mDayLayout;
      private LinearLayout mLayout;

      public MessageViewHolder(View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.date);
         this.mDate = (TextView)view;
         view = itemView.findViewById(R.id.image);
         this.mImage = (ImageView)view;
         view = itemView.findViewById(R.id.text);
         this.mText = (TextView)view;
         view = itemView.findViewById(R.id.day);
         this.mDay = (TextView)view;
         view = itemView.findViewById(R.id.dayLayout);
         this.mDayLayout = (LinearLayout)view;
         view = itemView.findViewById(R.id.layout);
         this.mLayout = (LinearLayout)view;
         // The image view is hidden when the holder is created, and no bind step makes it visible.
         this.mImage.setVisibility(View.GONE);
      }

      public final TextView getMDate() {
         return this.mDate;
      }

      public final void setMDate(TextView mDate) {
         this.mDate = mDate;
      }

      public final ImageView getMImage() {
         return this.mImage;
      }

      public final void setMImage(ImageView mImage) {
         this.mImage = mImage;
      }

      public final TextView getMText() {
         return this.mText;
      }

      public final void setMText(TextView mText) {
         this.mText = mText;
      }

      public final TextView getMDay() {
         return this.mDay;
      }

      public final void setMDay(TextView mDay) {
         this.mDay = mDay;
      }

      public final LinearLayout getMDayLayout() {
         return this.mDayLayout;
      }

      public final void setMDayLayout(LinearLayout mDayLayout) {
         this.mDayLayout = mDayLayout;
      }

      public final LinearLayout getMLayout() {
         return this.mLayout;
      }

      public final void setMLayout(LinearLayout mLayout) {
         this.mLayout = mLayout;
      }
   }

   public TicketsAdapter(TicketsActivity activity) {
      super();
      this.activity = activity;
      this.messages = new ArrayList<>();
      this.groupedMessageDay = "";
   }

   public final TicketsActivity getActivity() {
      return this.activity;
   }

   public final void setActivity(TicketsActivity activity) {
      this.activity = activity;
   }

   public final ArrayList<TicketMessage> getMessages() {
      return this.messages;
   }

   public final void setMessages(ArrayList<TicketMessage> messages) {
      this.messages = messages;
   }

   public final String getGroupedMessageDay() {
      return this.groupedMessageDay;
   }

   public final void setGroupedMessageDay(String groupedMessageDay) {
      this.groupedMessageDay = groupedMessageDay;
   }

   // Admin messages use view type 0, all others 1.
   @Override
   public int getItemViewType(int position) {
      TicketMessage messageItem = this.messages.get(position);
      // A null isAdmin also falls into type 1, because only an exact true yields 0.
      return !Objects.equals(messageItem.isAdmin(), true) ? 1 : 0;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Type 0 and any unknown type inflate chatbox_input, and type 1 inflates chatbox_output.
      // Every branch builds a MessageViewHolder, which is why the cast in onBindViewHolder holds.
      switch (viewType) {
         case 0:
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_input, parent, false));
         case 1:
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_output, parent, false));
         default:
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatbox_input, parent, false));
      }
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
      TicketMessage message = this.messages.get(position);
      MessageViewHolder messageHolder = (MessageViewHolder)holder;
      Integer id = message.getId();
      // A null or non-positive id marks a message that is not yet stored, and it shows the sending
      // label instead of a time.
      if ((id != null ? id : 0) > 0) {
         // A stored message with no creation date gets the current time written into the model, so
         // later rebinds show that same time rather than a fresh one.
         if (message.getCreated() == null) {
            message.setCreated(new Date());
         }

         // The H:mm pattern gives unpadded hours, for example 9:05 or 14:30.
         messageHolder.getMDate().setText(Utils.formatDate(message.getCreated(), "H:mm"));
         // The day header shows only when isDay is exactly true; null or false hides it.
         if (Objects.equals(message.isDay(), true)) {
            messageHolder.getMDay().setText(message.getFormattedDay());
            messageHolder.getMDayLayout().setVisibility(View.VISIBLE);
         } else {
            messageHolder.getMDayLayout().setVisibility(View.GONE);
         }
      } else {
         messageHolder.getMDate().setText(LanguagePages.get("sending"));
      }

      // The text is escaped before display for both stored and pending messages.
      messageHolder.getMText().setText(Utils.escapeMessage(message.getMessage()));
      // Width matches the parent and height wraps the content. The params are set again on every
      // bind.
      messageHolder.getMLayout().setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
   }

   @Override
   public int getItemCount() {
      return this.messages.size();
   }
}
