/*
 * Pins down how AdResponse's helpers walk a response. firstCreative is the head of creatives;
 * trackings and firstAction come from that creative; actionUrl is the url of that first action.
 * Missing or empty lists give null rather than an exception. The one exception is trackings with
 * no creative at all, which is an empty list.
 */
package com.zalrelor.youlansdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {

	@Test
	public void emptyResponseHasNoCreativeTrackingOrAction() {
		AdResponse response = new AdResponse();
		// Runs twice, first with creatives null and then with an empty list, and both passes must
		// give the same empty answers.
		for (int i = 0; i < 2; i++) {
			assertNull(response.firstCreative());
			assertTrue(response.trackings().isEmpty());
			assertNull(response.firstAction());
			assertNull(response.actionUrl());
			response.creatives = new ArrayList<Creative>();
		}
	}

	@Test
	public void creativeWithoutActionsHasNoActionUrlAndKeepsNullTrackings() {
		AdResponse response = new AdResponse();
		Creative creative = new Creative();
		response.creatives = Collections.singletonList(creative);

		assertSame(creative, response.firstCreative());
		// A creative whose trackings is null passes that null through, unlike the empty list
		// returned when there is no creative.
		assertNull(response.trackings());
		assertNull(response.firstAction());
		assertNull(response.actionUrl());

		// An empty actions list is treated the same as a null one.
		creative.actions = new ArrayList<ActionItem>();
		assertNull(response.firstAction());
		assertNull(response.actionUrl());
	}

	@Test
	public void fullResponseWalksTheFirstCreative() {
		ActionItem first = action("http://ad.test/landing");
		Creative creative = new Creative();
		creative.actions = Arrays.asList(first, action("http://ad.test/other"));
		creative.trackings = Collections.singletonList(new TrackingEvent());
		Creative second = new Creative();
		second.actions = Collections.singletonList(action("http://ad.test/second"));
		AdResponse response = new AdResponse();
		// The second creative has its own action, which must be ignored because only the first
		// creative is read.
		response.creatives = Arrays.asList(creative, second);

		assertSame(creative, response.firstCreative());
		assertSame(creative.trackings, response.trackings());
		assertSame(first, response.firstAction());
		assertEquals("http://ad.test/landing", response.actionUrl());
	}

	private static ActionItem action(String url) {
		ActionItem item = new ActionItem();
		item.url = url;
		return item;
	}
}
