/*
 * Shows a vertical list of checkboxes, one per option string, and reports the checked indexes to a
 * listener whenever any box changes. The companion's newInstance stores the options and the
 * initially selected indexes in the arguments bundle and sets the listener directly on the new
 * instance. onCreate turns those arguments into the values array, and onCreateView builds the
 * boxes from options and values. The two arrays are read index for index, so they must stay the
 * same length.
 */
package ru.privalix.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.utils.Convert;

public final class MultiselectFragment extends Fragment {
	public static final Companion Companion = new Companion();
	private String[] options;
	/**
	 * One flag per entry of options, at the same index. It is filled from the selected list in
	 * onCreate and updated on each checkbox change.
	 */
	private boolean[] values;
	private OnSetListener onSetListener;
	
	
	public interface OnSetListener {
		public void onSet(Integer[] indexes);
	}
	
	
	public MultiselectFragment() {
		super();
		options = new String[0];
		values = new boolean[0];
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<Integer> selected = new ArrayList<>();
		final Bundle args = getArguments();
		// Without arguments, both arrays keep the empty contents set by the constructor, so no
		// boxes are built.
		if (args != null && args.containsKey("options")) {
			try {
				final String[] obj = (String[]) args.getStringArray("options");
				options = obj instanceof String[] ? obj : null;
				if (options == null) options = new String[0];
			} catch (Exception ignored) {
			}
			
			// Sized from options, so a selected index outside 0 to length-1 is ignored by the loop
			// below.
			values = new boolean[options.length];
			if (args.containsKey("selected")) {
				try {
					ArrayList<Integer> obj = args.getIntegerArrayList("selected");
					selected = obj instanceof ArrayList ? obj : null;
					if (selected == null) selected = new ArrayList<>();
				} catch (Exception ignored) {
				}
			}
		}
		
		final int len = options.length;
		for (int i = 0; i < len; i++) {
			// For example, options {"A","B","C"} with selected [0, 2] gives values {true, false,
			// true}; a duplicate index in selected changes nothing.
			values[i] = selected.contains(i);
		}
	}
	
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		Context instance = ApplicationHelper.Companion.getInstance();
		Context context = instance != null ? instance.getApplicationContext() : null;
		// rethrow lets a checked Exception leave this method without a throws clause, so view
		// creation fails when no application instance is available.
		if (context == null) throw rethrow(new Exception());
		
		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.setOrientation(LinearLayout.VERTICAL);
		
		final int len = options.length;
		for (int i = 0; i < len; i++) {
			final CheckBox cb = new CheckBox(context);
			cb.setTextSize(18);
			cb.setText(options[i]);
			// The tag carries the option index, so the change handler can find which flag to
			// update.
			cb.setTag(i);
			cb.setChecked(values[i]);
			
			
			cb.setOnCheckedChangeListener((compoundButton, b) -> {
				final int index = Convert.intValue(compoundButton.getTag());
				values[index] = b;
				
				ArrayList<Integer> indexes = new ArrayList<>();
				// Reports the whole current selection, not just the toggled box: with values
				// {true, false, true}, checking the second box sends [0, 1, 2].
				for (int j = 0, l = values.length; j < l; j++) {
					if (values[j]) indexes.add(j);
				}
				if (onSetListener != null) onSetListener.onSet(indexes.toArray(new Integer[0]));
			});
			
			root.addView(cb);
		}
		
		return root;
	}
	
	
	public static final class Companion {
		private Companion() {
		}
		
		public MultiselectFragment newInstance(String[] options, ArrayList<Integer> selected, OnSetListener onSetListener) {
			MultiselectFragment fragment = new MultiselectFragment();
			// The listener is kept only on this instance; it is not placed in the bundle.
			fragment.setOnSetListener(onSetListener);
			
			final Bundle bundle = new Bundle();
			bundle.putStringArray("options", options);
			bundle.putIntegerArrayList("selected", selected);
			
			fragment.setArguments(bundle);
			
			return fragment;
		}
	}
	
	
	
	public final void setOptions(String[] options) {
		this.options = options;
	}
	public final void setValues(boolean[] values) {
		this.values = values;
	}
	
	private void setOnSetListener(OnSetListener onSetListener) {
		this.onSetListener = onSetListener;
	}
	
	public final String[] getOptions() {
		return options;
	}
	
	public final boolean[] getValues() {
		return values;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
