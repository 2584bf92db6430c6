package com.melnolin.core.play;

import com.melnolin.dl.SongResource;

/**
 * Forwards cache results to the client: what 100 on load and 101 on failure, with arg1 left at -1.
 */
class OMService$CacheCompletionHandler 
	implements CacheManager$OnCompletionHandler {
		final OMService service;
	@Override
	public void onLoaded(SongResource resource) {
		service.postToClient(resource, 100,-1);	
	}

	@Override
	public void onFailed(SongResource resource) {
		service.postToClient(resource, 101,-1);
	}

	OMService$CacheCompletionHandler(OMService service) {
		super();
		this.service = service;
	}
	}
