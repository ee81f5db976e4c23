/*
 * Refreshes the app tray adapter on every data-change event it receives.
 */
package com.sonyericsson.home.layer.apptray;

final class AdapterNotifier implements DataChangeListener {
    final AppTrayAdapter adapter;
    
    AdapterNotifier(AppTrayAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }
}
