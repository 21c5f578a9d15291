/*
 * Plain mutable holder that pairs an entry type and a visibility flag with a VipEntryData.
 */
package app.feature.data;

import com.telrovik.core.bean.VipEntryData;

public class VipEntryInfo {

    public int entryType;

    public boolean visible;


    public VipEntryData vipEntryData;
}
