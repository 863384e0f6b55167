// Stand-in for the unserved SmoothRefreshLayout library: an empty OnRefreshListener to override.
package me.dkzwm.widget.srl;

public class RefreshingListenerAdapter implements SmoothRefreshLayout.OnRefreshListener {

    @Override
    public void onRefreshBegin(boolean isRefresh) {
    }
}
