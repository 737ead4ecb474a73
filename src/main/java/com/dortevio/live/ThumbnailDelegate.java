/*
 * Callback a thumbnail uses to report which numbered view was selected.
 */
package com.dortevio.live;

public interface ThumbnailDelegate
{
	public void selectLiveView(int num);
}
