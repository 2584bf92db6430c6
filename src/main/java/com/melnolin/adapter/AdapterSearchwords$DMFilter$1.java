package com.melnolin.adapter;

import com.melnolin.vc.VCSearchHome;
import com.melnolin.vc.VCSearchResult;

/**
 * Posted to the main thread. It refreshes the list first, then notifies a search home or search
 * result controller. Other controller types are ignored.
 */
class AdapterSearchwords$DMFilter$1 implements Runnable {

	final AdapterSearchwords$DMFilter filter;

	AdapterSearchwords$DMFilter$1(AdapterSearchwords$DMFilter dmfilter) {
		super();
		filter = dmfilter;
	}

	@Override
	public void run() {
		filter.searchwords.notifyDataSetChanged();
		if (filter.searchwords.controller != null) {
			if (filter.searchwords.controller instanceof VCSearchHome) {
				((VCSearchHome) filter.searchwords.controller).onKeywordsChanged();
			} else if (filter.searchwords.controller instanceof VCSearchResult) {
				((VCSearchResult) filter.searchwords.controller).onKeywordsChanged();
			}
		}
	}
}
