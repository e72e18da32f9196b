/*
 * Realm-persisted record that groups a list of per-channel dashboard rows under a day key. The
 * public getters and setters delegate to the realmGet$/realmSet$ pair, so a Realm proxy subclass
 * that overrides that pair reads and writes the stored record, while an unmanaged instance just
 * uses its own fields.
 */
package com.bravara.data.channel;

import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;
import io.realm.com_bravara_data_channel_DashboardChannelEntryRealmProxyInterface;
import io.realm.RealmModel;

public class DashboardChannelEntry implements RealmModel, com_bravara_data_channel_DashboardChannelEntryRealmProxyInterface {

    private RealmList<DashboardChannelList> mDashboardChannelsList;
    /**
     * The constructor leaves this null until setDayKey is called.
     */
    private String mDayKey;

    public DashboardChannelEntry() {
        // A Realm proxy needs its object context before any field access.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new entry starts with an empty, non-null list. Writing through realmSet$ rather
        // than the field lets a proxy override take the write.
        realmSet$mDashboardChannelsList(new RealmList<>());
    }

    public RealmList<DashboardChannelList> getDashboardChannelsList() {
        return realmGet$mDashboardChannelsList();
    }

    public String getDayKey() {
        return realmGet$mDayKey();
    }

    @Override
    public RealmList realmGet$mDashboardChannelsList() {
        return mDashboardChannelsList;
    }

    @Override
    public String realmGet$mDayKey() {
        return mDayKey;
    }

    @Override
    public void realmSet$mDashboardChannelsList(RealmList mDashboardChannelsList) {
        this.mDashboardChannelsList = mDashboardChannelsList;
    }

    @Override
    public void realmSet$mDayKey(String mDayKey) {
        this.mDayKey = mDayKey;
    }

    public void setDashboardChannelsList(RealmList<DashboardChannelList> dashboardChannelsList) {
        realmSet$mDashboardChannelsList(dashboardChannelsList);
    }

    public void setDayKey(String dayKey) {
        realmSet$mDayKey(dayKey);
    }
}
