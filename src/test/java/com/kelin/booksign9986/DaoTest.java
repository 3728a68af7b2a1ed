/*
 * Runs the bookmark and download data-access classes against the app's database under Robolectric,
 * with no screens involved. The bookmark test checks that a repeated name updates the existing row
 * instead of adding one, and that deleting goes by the row read back. The download test records
 * the same file twice and deletes one record.
 */
package com.kelin.booksign9986;

import static org.junit.Assert.assertEquals;

import com.kelin.booksign9986.dao.BookmarkDao;
import com.kelin.booksign9986.dao.DownloadDao;
import com.kelin.booksign9986.model.BookmarkBean;
import com.kelin.booksign9986.model.DownloadBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DaoTest {

	@Test
	public void bookmarkIsAddedOnceByNameThenUpdatedAndDeletedById() {
		BookmarkDao dao = new BookmarkDao(RuntimeEnvironment.getApplication());

		// A new name makes updateOrAdd return 1, so both first calls insert.
		assertEquals(1, dao.updateOrAdd("新闻", "http://a.example/news", 100));
		assertEquals(1, dao.updateOrAdd("读书", "http://a.example/book", 100));
		// same name, other URL: only the time of the existing row changes
		assertEquals(0, dao.updateOrAdd("新闻", "http://a.example/other", 200));

		List<BookmarkBean> list = dao.getHistoryList();
		assertEquals(2, list.size());
		// The first row still holds the news URL, so the later call with the same name kept the
		// stored URL.
		assertEquals("http://a.example/news", list.get(0).getURL());

		assertEquals(1, dao.delete(list.get(0)));
		// A second delete of the same bean returns 0 because its row is already gone.
		assertEquals(0, dao.delete(list.get(0)));
		list = dao.getHistoryList();
		assertEquals(1, list.size());
		assertEquals("读书", list.get(0).getName());
	}

	@Test
	public void downloadIsRecordedListedAndDeleted() {
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());

		assertEquals(true, dao.create("a.png", "/sdcard/kelin/9986/download/a.png", 1572864L));
		// The same name and path do not merge: create adds a second row each time.
		assertEquals(true, dao.create("a.png", "/sdcard/kelin/9986/download/a.png", 10L));

		List<DownloadBean> list = dao.getDownloadList();
		assertEquals(2, list.size());
		assertEquals("/sdcard/kelin/9986/download/a.png", list.get(0).getSavePath());
		assertEquals(1572864L, list.get(0).getSize());

		assertEquals(1, dao.delete(list.get(0)));
		assertEquals(1, dao.getDownloadList().size());
	}
}
