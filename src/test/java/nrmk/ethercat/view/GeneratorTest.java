/*
 * Tests the C/C++ library generator end to end. startGeneration opens the generator view on the FX
 * thread, fills it with both workspace domains and the slave of every tile, and runs generation,
 * which stops at a system-name dialog. generateAndExport answers that dialog and sets the private
 * export folder by reflection. It then calls the private export and compile steps in that order
 * and waits for the compile step's error line. The tests read the written files, check their text,
 * and run g++ in syntax-only mode on the sources.
 */
package nrmk.ethercat.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import nrmk.ethercat.MainApp;

class GeneratorTest extends WorkspaceTestBase {
	/**
	 * These fields are set on the FX thread inside startGeneration and read by the test thread
	 * afterwards.
	 */
	private EcatLibGeneratorController generator;
	private TextArea output;

	/** Opens the generator as generatePDOConfiguration does and starts generation. */
	private CompletableFuture<Boolean> startGeneration(int mode) throws Exception {
		// Generation waits in the name dialog, so it runs on the FX thread, and its boolean result
		// comes back through this future for the test thread to wait on.
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("view/EcatLibGeneratorView.fxml"));
				BorderPane view = loader.load();
				Stage stage = new Stage();
				stage.setScene(new Scene(view));
				generator = loader.getController();
				generator.setStage(stage);
				generator.setEcatMode(mode);
				generator.addDomain(workspace.getRxDomain());
				generator.addDomain(workspace.getTxDomain());
				tiles().forEach(t -> generator.addSlave(t.getSlave()));
				// The generator's text output is the centre node of the view.
				output = (TextArea) view.getCenter();
				result.complete(generator._generateNRMKEcatFramework());
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	private Path generateAndExport(int mode) throws Exception {
		CompletableFuture<Boolean> done = startGeneration(mode);
		Stage rename = waitForWindow("System Setting");
		robot.doubleClickOn("#_textfieldSystemName").write("MyRobot");
		clickIn(rename, "OK");
		// true means generation finished after the name was accepted, and the wait is capped at 5
		// seconds.
		assertTrue(done.get(5, TimeUnit.SECONDS));

		// File -> Export asks for a file in the target folder; its folder becomes the export folder.
		Path dir = Files.createTempDirectory("export");
		// The field and both steps are private, so they are reached by reflection.
		Field exportDir = EcatLibGeneratorController.class.getDeclaredField("_exportDir");
		exportDir.setAccessible(true);
		exportDir.set(generator, dir + "/");
		for (String step : List.of("_exportToFiles", "_compileLib")) {
			Method method = EcatLibGeneratorController.class.getDeclaredMethod(step);
			method.setAccessible(true);
			method.invoke(generator);
		}
		// The test waits until the compile step's error line appears in the output. The checks
		// that follow look only at the exported files.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> output.getText().contains("EtherCAT Library Compiling Error"));
		return dir;
	}

	private static String read(Path dir, String file) throws Exception {
		return Files.readString(dir.resolve(file));
	}

	/** Compiles each exported source against a header that declares only the outside API it calls. */
	private static void assertSourcesCompile(Path dir) throws Exception {
		// The folder that holds the test resource ecrt/ecrt.h is used as the include path.
		File api = new File(GeneratorTest.class.getResource("/ecrt/ecrt.h").toURI()).getParentFile();
		for (String file : List.of("main.cpp", "EcatDataSocket.cpp", "EcatSystem/PDOConfig.c", "EcatSystem/SystemInterface_EtherCAT_MyRobot.cpp")) {
			// The command runs from the export folder, so relative names such as
			// EcatSystem/PDOConfig.c resolve. -fsyntax-only checks each file without writing
			// objects.
			Process compiler = new ProcessBuilder("g++", "-fsyntax-only", "-I", api.getPath(), file).directory(dir.toFile())
					.redirectErrorStream(true).start();
			// stderr is merged into stdout and read fully before waitFor, and the text becomes the
			// failure message.
			String messages = new String(compiler.getInputStream().readAllBytes());
			assertEquals(0, compiler.waitFor(), file + "\n" + messages);
		}
	}

	/** Adds the read SDO 0x6072 through the slave's SDO dialog and names it in the dialog's table. */
	private void addReadSdo(SlaveButton slave) throws Exception {
		robot.rightClickOn(slave).clickOn("Read SDO Setting");
		Stage sdo = waitForWindow("SDO Setting");
		clickIn(sdo, "Add");
		robot.doubleClickOn("#_tfIndex").write("0x6072");
		clickIn(waitForWindow("Add Entry"), "OK");
		// the table keeps the space that the Add Entry dialog would drop
		robot.clickOn(robot.from(sdo.getScene().getRoot()).lookup("#_entryTableView .text-field").<Node>query())
				.push(KeyCode.SHORTCUT, KeyCode.A).write("Max Torque");
		// OK stores the entry under the name typed in the table, and that name reappears as
		// sdoMaxTorque in the generated source.
		clickIn(sdo, "OK");
	}

	@Test
	void dcFrameworkIsExportedIntoItsFoldersFilledFromTheWorkspace() throws Exception {
		buildDriveAndIoWorkspace();
		// Ticking DC and pressing OK leaves DC on, so the output must contain the clock calls.
		robot.clickOn("#_dcChkBox");
		clickIn(waitForWindow("Distributed Clock Setting"), "OK");
		// both slave types list the same SDO
		addReadSdo(tiles().get(0));
		addReadSdo(tiles().get(1));

		Path dir = generateAndExport(2);

		List<String> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			files = walk.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString()).sorted().collect(Collectors.toList());
		}
		assertEquals(List.of(".cproject", ".project", ".settings/org.eclipse.cdt.core.prefs", ".settings/org.eclipse.cdt.managedbuilder.core.prefs",
				"EcatControlSocket.h", "EcatDataSocket.cpp", "EcatDataSocket.h",
				"EcatSystem/.cproject", "EcatSystem/.project", "EcatSystem/.settings/org.eclipse.cdt.core.prefs",
				"EcatSystem/.settings/org.eclipse.cdt.managedbuilder.core.prefs", "EcatSystem/PDOConfig.c", "EcatSystem/PDOConfig.h",
				"EcatSystem/SystemInterface_EtherCAT_MyRobot.cpp", "EcatSystem/SystemInterface_EtherCAT_MyRobot.h",
				"ecatlib_build.bat", "main.cpp"), files);
		// No exported file, including the project and settings files, may still contain the text
		// [!.
		for (String file : files) {
			assertFalse(read(dir, file).contains("[!"), file);
		}

		String source = read(dir, "EcatSystem/SystemInterface_EtherCAT_MyRobot.cpp");
		// The source must hold the domain registration, the offsets of both slave types, the SDO
		// request from addReadSdo, the drive's DC call and the master sync call.
		assertTrue(source.contains("RxDomain_regs[RxDomain_numRegs++]"), source);
		assertTrue(source.contains("&_testvendor_Test_Drive[i].offTargetPosition"), source);
		assertTrue(source.contains("&_testvendor_Test_IO[i].offInput"), source);
		assertTrue(source.contains("axis.sdoMaxTorque = ecrt_slave_config_create_sdo_request(sc, 0x6072, 0, 1)"), source);
		assertTrue(source.contains("ecrt_slave_config_dc(_testvendor_Test_Drive[i].config, 0x0300"), source);
		assertTrue(source.contains("syncEcatMaster();"), source);
		// A single drive tile gives an axis count of 1.
		assertTrue(read(dir, "EcatSystem/SystemInterface_EtherCAT_MyRobot.h").contains("NUM_TESTVENDOR_TEST_DRIVE_AXES = 1"));
		assertTrue(read(dir, "EcatSystem/PDOConfig.c").contains("Testvendor_Test_Drive_pdo_entries[]"));
		assertTrue(read(dir, "EcatSystem/.cproject").contains("artifactName=\"MyRobotLibd\""));
		assertTrue(read(dir, "main.cpp").contains("#define CONTROL_PERIOD_NS\t1000000"));
		assertTrue(read(dir, "ecatlib_build.bat").contains("\"/opt/eclipse\\eclipsec.exe\""));
		assertTrue(output.getText().contains("Configuration Process is completed."));
		assertSourcesCompile(dir);
	}

	@Test
	void withoutDcNoSlaveGetsDistributedClocks() throws Exception {
		buildDriveAndIoWorkspace();
		Path dir = generateAndExport(1);
		String source = read(dir, "EcatSystem/SystemInterface_EtherCAT_MyRobot.cpp");
		// With DC never ticked, neither the slave DC call nor the master sync call may be written.
		assertFalse(source.contains("ecrt_slave_config_dc"), source);
		assertFalse(source.contains("syncEcatMaster();"), source);
		assertSourcesCompile(dir);
	}

	@Test
	void renameDialogKeepsABadPeriodOpenAndCancelStopsGeneration() throws Exception {
		buildDriveAndIoWorkspace();
		CompletableFuture<Boolean> done = startGeneration(1);
		Stage rename = waitForWindow("System Setting");
		// A control period that is not a number keeps the dialog open on OK. Cancel then makes
		// generation return false and write nothing to the output.
		robot.doubleClickOn("#_textfieldControlPeriod").write("fast");
		clickIn(rename, "OK");
		assertTrue(rename.isShowing());
		clickIn(rename, "Cancel");
		assertFalse(done.get(5, TimeUnit.SECONDS));
		assertEquals("", output.getText());
	}
}
