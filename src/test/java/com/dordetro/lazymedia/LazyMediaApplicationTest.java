/*
 * Starts the application under Robolectric and checks that getInstance returns that same object,
 * then that the first server builds the expected list address for the first section of its first
 * group.
 */
package com.dordetro.lazymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dordetro.mediamodel.MediaStructure;

@RunWith(RobolectricTestRunner.class)
public class LazyMediaApplicationTest {

	@Test
	public void applicationStartsAndBuildsListUrl() {
		LazyMediaApplication app = (LazyMediaApplication) RuntimeEnvironment.getApplication();
		assertSame(app, LazyMediaApplication.getInstance());
		MediaStructure.Server exua = app.GetMediaStructure().Servers[0];
		assertEquals("http://ex.ua/ru/video/foreign?&p={s}",
				exua.GetListUrl(app, exua.GroupSections[0].Sections[0], 0, -1, -1));
	}
}
