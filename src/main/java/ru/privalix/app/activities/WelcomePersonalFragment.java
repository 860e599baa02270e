/*
 * Shows and edits a username, first name and last name on a WelcomeActivity. Initial values travel
 * in the arguments bundle built by newInstance, are read into fields in onCreate and copied into
 * the input boxes in onCreateView. Pressing save rejects an empty username with an error on its
 * box, otherwise stores all three inputs back into the same fields and calls the activity's
 * savePersonal. Text and click listeners are attached when the view is built and detached in
 * onDestroyView, and typing in the username box clears its error.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagePages;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class WelcomePersonalFragment extends Fragment {
   /**
    * Single shared Companion instance; the static newInstance delegates to it.
    */
   public static final Companion Companion = new Companion(null);
   /**
    * Holds the arguments' value (null when the key is absent) until save() overwrites it with the
    * box's current text; lastName and username behave the same way.
    */
   private String firstName;
   private TextView firstNameLabel;
   private String lastName;
   private TextView lastNameLabel;
   /**
    * Input layouts and labels are looked up in setupUI and stay null until onCreateView runs;
    * every use null-checks them.
    */
   private TextInputLayout mFirstName;
   private TextInputLayout mLastName;
   private Button mSave;
   private TextInputLayout mUsername;
   private String username;
   private TextView usernameLabel;
   /**
    * One watcher per fragment, kept in a final field so addOrDeleteEvents removes the very
    * instance it added; a different instance would not be removed.
    */
   private final TextWatcher usernameListener;

   public WelcomePersonalFragment() {
      this.usernameListener = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            Intrinsics.checkNotNullParameter(s, "s");
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkNotNullParameter(s, "s");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkNotNullParameter(s, "s");
            // Clears the error save() sets for an empty username on any edit, so the message
            // disappears as soon as the user types.
            TextInputLayout layout = WelcomePersonalFragment.this.getMUsername();
            if (layout != null) {
               layout.setError(null);
            }
         }
      };
   }

   /**
    * true attaches the username watcher and the save click handler, false detaches both;
    * onCreateView and onDestroyView call it in pairs so each view holds one watcher at a time.
    */
   private final void addOrDeleteEvents(boolean add) {
      if (add) {
         TextInputLayout textInputLayout = this.mUsername;
         if (textInputLayout != null) {
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
               editText.addTextChangedListener(this.usernameListener);
            }
         }

         View saveButton = this.mSave;
         if (saveButton != null) {
            saveButton.setOnClickListener(view -> addOrDeleteEvents$lambda$0(this, view));
         }
      } else {
         TextInputLayout textInputLayout = this.mUsername;
         if (textInputLayout != null) {
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
               editText.removeTextChangedListener(this.usernameListener);
            }
         }

         View saveButton = this.mSave;
         if (saveButton != null) {
            saveButton.setOnClickListener(null);
         }
      }
   }

   /**
    * Static bridge the click lambda calls, passing the fragment explicitly.
    */
   private static final void addOrDeleteEvents$lambda$0(WelcomePersonalFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.save();
   }

   /**
    * Leaves every field unchanged and calls nothing when the host is not a WelcomeActivity or the
    * username is empty; any exception, including the IllegalStateException requireActivity throws
    * for a detached fragment, ends in the catch below.
    */
   private final void save() {
      try {
         FragmentActivity fragmentActivity = requireActivity();
         WelcomeActivity activity = fragmentActivity instanceof WelcomeActivity ? (WelcomeActivity) fragmentActivity : null;
         if (activity == null) {
            return;
         }

         TextInputLayout usernameLayout = this.mUsername;
         EditText usernameEdit = usernameLayout != null ? usernameLayout.getEditText() : null;
         String name = String.valueOf(usernameEdit != null ? usernameEdit.getText() : null);
         // No trimming: an empty box fails with the "enter_user_name" error and returns, while two
         // spaces have length 2 and pass.
         if (name.length() == 0) {
            TextInputLayout layout = this.mUsername;
            if (layout != null) {
               layout.setError(LanguagePages.get("enter_user_name"));
            }
            return;
         }
         // Only the username is validated; empty first and last names are stored as empty strings.
         this.username = name;

         TextInputLayout firstNameLayout = this.mFirstName;
         EditText firstNameEdit = firstNameLayout != null ? firstNameLayout.getEditText() : null;
         this.firstName = String.valueOf(firstNameEdit != null ? firstNameEdit.getText() : null);

         TextInputLayout lastNameLayout = this.mLastName;
         EditText lastNameEdit = lastNameLayout != null ? lastNameLayout.getEditText() : null;
         this.lastName = String.valueOf(lastNameEdit != null ? lastNameEdit.getText() : null);

         // Runs last, after all three fields hold the current input.
         activity.savePersonal();
      } catch (Exception e) {
         // Failures while reading the input are ignored.
      }
   }

   /**
    * Must run before anything reads the view fields; onCreateView calls it right after inflating.
    */
   private final void setupUI(View parent) {
      this.usernameLabel = (TextView) parent.findViewById(R.id.username_label);
      this.mUsername = (TextInputLayout) parent.findViewById(R.id.username);
      this.firstNameLabel = (TextView) parent.findViewById(R.id.first_name_label);
      this.mFirstName = (TextInputLayout) parent.findViewById(R.id.first_name);
      this.lastNameLabel = (TextView) parent.findViewById(R.id.last_name_label);
      this.mLastName = (TextInputLayout) parent.findViewById(R.id.last_name);
      this.mSave = (Button) parent.findViewById(R.id.save);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Missing arguments leave the fields null, and setText(null) in onCreateView then shows
      // empty boxes.
      Bundle args = this.getArguments();
      if (args != null) {
         this.username = args.getString("username");
         this.firstName = args.getString("first_name");
         this.lastName = args.getString("last_name");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      super.onCreateView(inflater, container, savedInstanceState);
      // Inflated with no parent, so the fragment manager adds the returned view to its container.
      View parent = inflater.inflate(R.layout.welcome_personal, null);
      Intrinsics.checkNotNullExpressionValue(parent, "inflate(...)");
      this.setupUI(parent);

      // Filled from the fields, so a view rebuilt after save() shows the saved input rather than
      // the original arguments.
      TextInputLayout usernameLayout = this.mUsername;
      if (usernameLayout != null) {
         EditText editText = usernameLayout.getEditText();
         if (editText != null) {
            editText.setText(this.username);
         }
      }

      TextInputLayout firstNameLayout = this.mFirstName;
      if (firstNameLayout != null) {
         EditText editText = firstNameLayout.getEditText();
         if (editText != null) {
            editText.setText(this.firstName);
         }
      }

      TextInputLayout lastNameLayout = this.mLastName;
      if (lastNameLayout != null) {
         EditText editText = lastNameLayout.getEditText();
         if (editText != null) {
            editText.setText(this.lastName);
         }
      }

      Button saveButton = this.mSave;
      if (saveButton != null) {
         saveButton.setText(LanguagePages.get("continue_text"));
      }

      // Listeners go on only after the boxes are filled, so the setText calls above do not fire
      // the watcher.
      this.addOrDeleteEvents(true);
      // Labels and the button text come from LanguagePages each time the view is built.
      this.setTexts();
      return parent;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Detaches the listeners from the destroyed view so it no longer calls save() or holds the
      // watcher.
      this.addOrDeleteEvents(false);
   }

   /**
    * Public and null-checked, so it can be called again later to refresh the labels and does
    * nothing before the views are found.
    */
   public final void setTexts() {
      TextView label = this.usernameLabel;
      if (label != null) {
         label.setText(LanguagePages.get("field_nickname"));
      }

      label = this.firstNameLabel;
      if (label != null) {
         label.setText(LanguagePages.get("field_fname"));
      }

      label = this.lastNameLabel;
      if (label != null) {
         label.setText(LanguagePages.get("field_sname"));
      }

      Button saveButton = this.mSave;
      if (saveButton != null) {
         saveButton.setText(LanguagePages.get("btn_save"));
      }
   }

   @Override
   public CreationExtras getDefaultViewModelCreationExtras() {
      // Returns empty extras instead of the Fragment default, so view models created through this
      // fragment's default factory get no application, saved-state or arguments entries.
      return CreationExtras.Empty.INSTANCE;
   }

   /**
    * The getters and setters below just read and write the fields, with no checks or view updates.
    */
   public final String getFirstName() {
      return this.firstName;
   }

   public final TextView getFirstNameLabel() {
      return this.firstNameLabel;
   }

   public final String getLastName() {
      return this.lastName;
   }

   public final TextView getLastNameLabel() {
      return this.lastNameLabel;
   }

   public final TextInputLayout getMFirstName() {
      return this.mFirstName;
   }

   public final TextInputLayout getMLastName() {
      return this.mLastName;
   }

   public final Button getMSave() {
      return this.mSave;
   }

   public final TextInputLayout getMUsername() {
      return this.mUsername;
   }

   public final String getUsername() {
      return this.username;
   }

   public final TextView getUsernameLabel() {
      return this.usernameLabel;
   }

   public final TextWatcher getUsernameListener() {
      return this.usernameListener;
   }

   public final void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public final void setFirstNameLabel(TextView firstNameLabel) {
      this.firstNameLabel = firstNameLabel;
   }

   public final void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public final void setLastNameLabel(TextView lastNameLabel) {
      this.lastNameLabel = lastNameLabel;
   }

   public final void setMFirstName(TextInputLayout mFirstName) {
      this.mFirstName = mFirstName;
   }

   public final void setMLastName(TextInputLayout mLastName) {
      this.mLastName = mLastName;
   }

   public final void setMSave(Button mSave) {
      this.mSave = mSave;
   }

   public final void setMUsername(TextInputLayout mUsername) {
      this.mUsername = mUsername;
   }

   public final void setUsername(String username) {
      this.username = username;
   }

   public final void setUsernameLabel(TextView usernameLabel) {
      this.usernameLabel = usernameLabel;
   }

   // Kotlin callers write WelcomePersonalFragment.newInstance(...), as for a Kotlin companion.
   public static WelcomePersonalFragment newInstance(String username, String firstName, String lastName) {
      return Companion.newInstance(username, firstName, lastName);
   }

   /**
    * Built once by the static field initializer through the marker constructor, which only
    * forwards to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      /**
       * Keys here must match those onCreate reads; null values are stored and come back as null.
       */
      public final WelcomePersonalFragment newInstance(String username, String firstName, String lastName) {
         WelcomePersonalFragment fragment = new WelcomePersonalFragment();
         Bundle bundle = new Bundle();
         bundle.putString("username", username);
         bundle.putString("first_name", firstName);
         bundle.putString("last_name", lastName);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
