/*
 * Tests the stone-taking game by building its window with start() and driving its controls on the
 * JavaFX thread, then checking pile counts, labels, pictures, turn, canvas colours, result windows
 * and console output. Each test runs on a fresh game and stage. All UI work goes through fx(),
 * which queues a task on the JavaFX thread and blocks until it finishes. The helpers move() and
 * takeDownTo() play legal moves, and assertNewGame() checks the rules every fresh game must meet.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the game through the controls that start() builds, on the JavaFX thread, under Xvfb. */
class GameTest {
	/**
	 * Shared by all tests because System.out is redirected once; closeWindows() empties it, so
	 * each test sees only its own output.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	s13a1034 game = new s13a1034();
	Stage stage;

	@BeforeAll
	static void startJavaFx() throws Exception {
		// Platform.startup may run only once per JVM, hence @BeforeAll. Without
		// setImplicitExit(false), hiding every window after a test would end the toolkit and the
		// next test's runLater would never run.
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@BeforeEach
	void startGame() throws Exception {
		// The Stage is built inside fx() because JavaFX requires stages to be created on its own
		// thread.
		stage = fx(() -> {
			Stage s = new Stage();
			game.start(s);
			return s;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		// The window list is copied first because hiding a window removes it from
		// Window.getWindows() while the loop walks it.
		fire(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
		out.reset();
	}

	/**
	 * Blocks the calling thread until the task has run. A failure inside the task comes back
	 * wrapped in an ExecutionException, and a task that is still running after 10 seconds fails
	 * with a TimeoutException.
	 */
	static <T> T fx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(10, TimeUnit.SECONDS);
	}

	/** Types text into a pile's field as key-typed events, then presses get!. */
	void move(int pile, String text) throws Exception {
		// Piles are indexed 0, 1, 2 for A, B, C.
		TextField field = new TextField[] { game.fieldA, game.fieldB, game.fieldC }[pile];
		fire(() -> {
			field.clear();
			for (char c : text.toCharArray()) {
				// Key-typed events are sent rather than calling setText, so the game's key
				// handling runs. The single-pile tests expect that handling to leave the other two
				// fields reading "0".
				Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_TYPED, "" + c, "", KeyCode.UNDEFINED, false, false, false, false));
			}
			game.getButton.fire();
		});
	}

	int count(int pile) {
		return new int[] { game.stoneCountA, game.stoneCountB, game.stoneCountC }[pile];
	}

	/**
	 * Takes at most 3 stones per move, so each move passes the turn. For example, 15 down to 4
	 * goes 12, 9, 6, 4. The assertion stops the loop from spinning forever on a refused move.
	 */
	void takeDownTo(int pile, int target) throws Exception {
		while (count(pile) > target) {
			int before = count(pile);
			move(pile, "" + Math.min(3, before - target));
			assertTrue(count(pile) < before, "move refused");
		}
	}

	String picture(int pile) {
		String url = new ImageView[] { game.stoneImageViewA, game.stoneImageViewB, game.stoneImageViewC }[pile].getImage().getUrl();
		// Keeps only the file name, so ".../stone_2.png" becomes "stone_2.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	String label(int pile) {
		return new Label[] { game.stoneLabelA, game.stoneLabelB, game.stoneLabelC }[pile].getText();
	}

	void fire(Runnable control) throws Exception {
		fx(() -> { control.run(); return null; });
	}

	MenuBar menuBar() {
		// Assumes the scene root is a VBox whose first child is the menu bar.
		return (MenuBar) ((VBox) stage.getScene().getRoot()).getChildren().get(0);
	}

	void fireMenu(int menu, int item) throws Exception {
		fire(() -> menuBar().getMenus().get(menu).getItems().get(item).fire());
	}

	void surrender() throws Exception {
		fire(() -> game.getButton.getContextMenu().getItems().get(0).fire());
	}

	Stage window(String title) throws Exception {
		// Returns null when no showing stage has this title.
		return fx(() -> (Stage) Window.getWindows().stream()
				.filter(w -> w.isShowing() && title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
	}

	Label firstLabel(String title) throws Exception {
		return (Label) ((VBox) window(title).getScene().getRoot()).getChildren().get(0);
	}

	/** The text and colour of the 勝利画面 message. */
	String result() throws Exception {
		Label message = firstLabel("勝利画面");
		// The colour part is Color.toString, so red appears as 0xff0000ff.
		return message.getText() + " " + message.getTextFill();
	}

	/** Whether the turn banner on the canvas has pixels of this colour. */
	boolean banner(Color color) throws Exception {
		// The snapshot must be taken on the JavaFX thread. Only exact colour matches count, so
		// blended edge pixels are ignored.
		WritableImage image = fx(() -> game.canvas.snapshot(null, null));
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getPixelReader().getColor(x, y).equals(color)) {
					return true;
				}
			}
		}
		return false;
	}

	void assertNewGame() throws Exception {
		assertTrue(game.playerOneTurn);
		assertTrue(banner(Color.RED));
		assertFalse(banner(Color.BLUE));
		for (int pile = 0; pile < 3; pile++) {
			// A new game deals each pile between 13 and 17 stones.
			assertTrue(count(pile) >= 13 && count(pile) <= 17, "" + count(pile));
			assertEquals("" + count(pile), label(pile));
			assertEquals("stone_2.png", picture(pile));
		}
	}

	@Test
	void startShowsMenusPlayerOneAndThreePiles() throws Exception {
		assertEquals("いしとりげーむ", stage.getTitle());
		assertEquals("ゲーム", menuBar().getMenus().get(0).getText());
		assertEquals("ヘルプ", menuBar().getMenus().get(1).getText());
		assertEquals("get!", game.getButton.getText());
		assertNewGame();
		assertTrue(out.toString("UTF-8").contains("最初の石の数は左から" + count(0) + " " + count(1) + " " + count(2) + "です。"));
	}

	@Test
	void takeStonesFromOnePilePassesTheTurn() throws Exception {
		int before = count(1);
		move(1, "2");
		assertEquals("0", game.fieldA.getText());
		assertEquals("0", game.fieldC.getText());
		assertEquals(before - 2, count(1));
		assertEquals("" + (before - 2), label(1));
		assertFalse(game.playerOneTurn);
		assertTrue(banner(Color.BLUE));
		assertTrue(out.toString("UTF-8").contains("player1が0 2 0を取りました"));
	}

	@Test
	void badInputChangesNothing() throws Exception {
		int before = count(0);
		move(0, "");
		assertTrue(out.toString("UTF-8").contains("０～３の’数字’でお願いします。"));
		assertEquals(before, count(0));
		assertTrue(game.playerOneTurn);
	}

	@Test
	void refusedMovesKeepPilesAndTurn() throws Exception {
		int beforeA = count(0), beforeB = count(1), beforeC = count(2);
		// 0 and 4 both fall outside the one-to-three range a move may take.
		move(2, "0");
		move(2, "4");
		fire(() -> { // pasted, so no key event zeroes the other fields
			game.fieldA.setText("-1");
			game.fieldB.setText("3");
			game.fieldC.setText("0");
			game.getButton.fire();
		});
		assertEquals(beforeA, count(0));
		assertEquals(beforeB, count(1));
		assertEquals(beforeC, count(2));
		assertTrue(game.playerOneTurn);
		takeDownTo(0, 2);
		boolean turn = game.playerOneTurn;
		// With 2 stones left, asking for 3 must be refused without passing the turn.
		move(0, "3"); // more than the pile holds
		assertEquals(2, count(0));
		assertEquals(turn, game.playerOneTurn);
	}

	@Test
	void eachPictureFollowsItsCount() throws Exception {
		for (int pile = 0; pile < 3; pile++) {
			// The picture is stone_2 at 4 stones and switches to stone_1 at 3.
			takeDownTo(pile, 4);
			assertEquals("stone_2.png", picture(pile));
			takeDownTo(pile, 3);
			assertEquals("stone_1.png", picture(pile));
		}
		// The last pile to empty ends the game, so only the first two show the close picture.
		for (int pile = 0; pile < 2; pile++) {
			takeDownTo(pile, 0);
			assertEquals("close.png", picture(pile));
		}
	}

	@Test
	void whoeverTakesTheLastStoneLoses() throws Exception {
		takeDownTo(0, 0);
		takeDownTo(1, 0);
		// With a single stone left, the player to move must take it and loses, so the other player
		// is the winner.
		takeDownTo(2, 1);
		boolean playerOneTakesLast = game.playerOneTurn;
		assertNull(window("勝利画面"));
		move(2, "1");
		assertEquals(playerOneTakesLast ? "player2 の勝利！！ " + Color.BLUE : "player1 の勝利！！ " + Color.RED, result());
		assertTrue(stage.isShowing());
	}

	@Test
	void surrenderLosesForThePlayerWhoseTurnItIs() throws Exception {
		surrender();
		// Player one moves first, so surrendering straight away makes player2 the winner. After
		// one move it is player two's turn.
		assertEquals("player2 の勝利！！ " + Color.BLUE, result());
		assertTrue(stage.isShowing());
		Stage first = window("勝利画面");
		fire(first::hide);
		move(0, "1");
		surrender();
		assertEquals("player1 の勝利！！ " + Color.RED, result());
	}

	@Test
	void resetMenuStartsANewGame() throws Exception {
		takeDownTo(0, 0);
		move(1, "1");
		fireMenu(0, 0);
		assertTrue(out.toString("UTF-8").contains("ゲームがリセットされました。"));
		assertNewGame();
	}

	@Test
	void againButtonStartsANewGameAndClosesTheResult() throws Exception {
		// The move hands the turn to player two, so assertNewGame() also proves that the button
		// gives the turn back to player one.
		move(0, "3");
		surrender();
		Stage result = window("勝利画面");
		fire(((Button) result.getScene().lookup("#mouiti"))::fire);
		assertFalse(result.isShowing());
		assertTrue(stage.isShowing());
		assertNewGame();
	}

	@Test
	void howToPlayOpensTheRules() throws Exception {
		fireMenu(1, 0);
		assertTrue(firstLabel("遊び方").getText().contains("取る石は一度に１～３つまで！"));
	}
}
