/*
 * Forwards a click on a request card to the view holder's static openProfile, passing the holder,
 * its adapter and the clicked view. Both the holder and the adapter are fixed when the listener is
 * built.
 */
package unnamed;

import android.view.View;

import ru.privalix.app.adapters.PrivateRequestsAdapter;

public final class CardClickListener implements View.OnClickListener {
    public final PrivateRequestsAdapter adapter;
    public final PrivateRequestsAdapter.CardViewHolder viewHolder;

    public CardClickListener(PrivateRequestsAdapter adapter, PrivateRequestsAdapter.CardViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PrivateRequestsAdapter adapter = this.adapter;
        PrivateRequestsAdapter.CardViewHolder.openProfile(viewHolder, adapter, view);
    }
}
