package es.ua.iua.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the student's academic record by course, and its PDF saved and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class CVExpedienteTest {

	/**
	 * Built in setUp with the student logged in; each test starts on this screen.
	 */
	private CVExpedienteActivity activity;

	@Before
	public void setUp() throws Exception {
		Fixtures.freshApp();
		Fixtures.login("alumno");
		// A device knows the PDF type; Robolectric's MimeTypeMap starts empty.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		// The Intent of the menu's bExpediente: no extras.
		activity = Robolectric.buildActivity(CVExpedienteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CVExpedienteActivity.class)).setup().get();
	}

	/** Marks by course (only subjects with a sitting), each sitting with its mark; the PDF button saves and opens the PDF. */
	@Test
	public void notasPorCursoYPdf() throws Exception {
		ListView lista = activity.findViewById(android.R.id.list);
		// The record arrives asynchronously; the rows are read only once the adapter is set.
		assertTrue(Fixtures.waitUntil(() -> lista.getAdapter() != null, 20000));
		// Subjects without a sitting are left out; a subject with several sittings lists each one
		// with its mark in the same row.
		assertEquals(Arrays.asList("Curso 2012-13",
				"34000 | Fundamentos de Informática | Básica | Créditos | 6 | Convocatoria | Calificación | Junio | Notable(7,5)",
				"34005 | Álgebra | Básica | Créditos | 6 | Convocatoria | Calificación | Julio | Aprobado(5,5) | Junio | Suspenso(4,0)",
				"Curso 2013-14",
				"34001 | Programación I | Obligatoria | Créditos | 6 | Convocatoria | Calificación | Enero | Sobresaliente(9,0)"),
				Fixtures.rows(lista));

		activity.findViewById(R.id.cv_expediente_title_bExpedientePdf).performClick();
		Intent ver = Fixtures.waitForNextActivity(activity, 20000);
		// The PDF is named after the degree, under the expedientes folder.
		File pdf = new File(Environment.getExternalStorageDirectory(), "ua/expedientes/Expediente - Grado en Ingeniería Informática.pdf");
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The viewer gets a file URI to the saved PDF and an explicit PDF type.
		assertEquals(Uri.fromFile(pdf), ver.getData());
		assertEquals("application/pdf", ver.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/cv/expedientes/1001.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
	}

	/** No PDF viewer on the device, or no storage to save the PDF to: each gives its toast and nothing is opened. */
	@Test
	public void pdfSinVisorOSinAlmacenamiento() throws Exception {
		// With activity checking on, Robolectric throws ActivityNotFoundException when nothing
		// resolves an Intent, which here stands for a device without a PDF viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.cv_expediente_title_bExpedientePdf).performClick();
		assertTrue(Fixtures.waitUntil(() -> activity.getString(R.string.documentos_ErrorAbrir).equals(ShadowToast.getTextOfLatestToast()), 20000));

		// With storage removed the PDF cannot be saved, and the screen reports a service error
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.cv_expediente_title_bExpedientePdf).performClick();
		assertTrue(Fixtures.waitUntil(() -> activity.getString(R.string.general_ErrorServicio).equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Neither failure records a started activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
