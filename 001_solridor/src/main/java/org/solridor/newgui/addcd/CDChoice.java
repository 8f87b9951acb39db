/*
 * Pairs one freedb result with the drive holding the disc, as a selectable entry. Entries with a
 * title show and sort by that title. Entries without CDDB data or a title show "Other" plus the
 * drive name, sort after all titled entries, and are ordered among themselves by drive display
 * string.
 */
package org.solridor.newgui.addcd;

import org.solridor.cdrom.CDRomDrive;
import org.solridor.text.TextRepository;

/**
 * This class encapsulates a choice of CDDB informations
 * relative to a given CDRomDrive that holds a CD.
 */
public class CDChoice implements Comparable<CDChoice> {
	
	private CDDBInfo cddbInfo;
	private CDRomDrive cdDrive;
	
	public CDChoice(final CDDBInfo cddbInfo, final CDRomDrive cdDrive){
		this.cddbInfo = cddbInfo;
		this.cdDrive = cdDrive;
	}
	
	public CDDBInfo getCDDBInfo(){
		return cddbInfo;
	}
	
	public CDRomDrive getCDRomDrive(){
		return cdDrive;
	}
	
	public String toString(){
		if (cddbInfo != null && cddbInfo.title != null){
			return cddbInfo.title;
		}
		return TextRepository.getText("Other") + " (" + cdDrive.getDisplayString() + ")";
	}

	public int compareTo(final CDChoice o){
		if (cddbInfo == null || cddbInfo.title == null){
			if (o.cddbInfo == null || o.cddbInfo.title == null){
				return cdDrive.getDisplayString().compareTo(o.cdDrive.getDisplayString());
			}
			return 1;
		}
		if (o.cddbInfo == null || o.cddbInfo.title == null){
			return -1;
		}
		return cddbInfo.title.compareTo(o.cddbInfo.title);
	}
	
}
