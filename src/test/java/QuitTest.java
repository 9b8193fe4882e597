import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Starts the program through main() and quits it. Platform.exit() ends JavaFX for the whole JVM, and
 * Surefire runs each test class in its own JVM, so each way to quit has its own class below.
 */
abstract class QuitTest {
	/** Fires the quit control, on the JavaFX thread. */
	abstract void quit(Stage main);

	@Test
	void quitEndsTheProgram() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Thread program = new Thread(() -> s13a1034.main(new String[0]));
		program.start();
		for (int i = 0; i < 200 && Window.getWindows().isEmpty(); i++) {
			Thread.sleep(50);
		}
		Stage main = (Stage) Window.getWindows().get(0);
		Platform.runLater(() -> quit(main));
		program.join(10000);
		assertFalse(program.isAlive());
		assertTrue(out.toString("UTF-8").contains("ありがとうございました、ゲームを終了します。"));
	}
}

class QuitByMenuTest extends QuitTest {
	void quit(Stage main) {
		MenuBar bar = (MenuBar) ((VBox) main.getScene().getRoot()).getChildren().get(0);
		bar.getMenus().get(0).getItems().get(1).fire();
	}
}

class QuitFromResultTest extends QuitTest {
	void quit(Stage main) {
		((Button) main.getScene().lookup("#get")).getContextMenu().getItems().get(0).fire();
		for (Window w : Window.getWindows()) {
			if ("勝利画面".equals(((Stage) w).getTitle())) {
				((Button) w.getScene().lookup("#owari")).fire();
			}
		}
	}
}
