/*
 * Runs a two-player stone-taking game in a JavaFX window: three piles start with random counts,
 * and on each turn a player types how many stones to take and presses the button. start builds the
 * menu bar, the turn banner canvas, a three-column grid of pile image, input field and count
 * label, and wires the handlers. The pile counts and the playerOneTurn flag are shared state: the
 * button handler changes them, then mylabel, changeImage and myCanvas redraw the view from them.
 * Whoever takes the last stone loses, and win opens a result window whose buttons either reset
 * this same state or exit.
 */
import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class s13a1034 extends Application{
	/**
	 * Labels pair by index with their id arrays (contextItemIds, gameMenuIds, helpMenuIds), and
	 * the loops in start read both arrays with the same index up to the label count, so each pair
	 * must keep the same order and the id array must be at least as long.
	 */
	private final String[] contextItemLabels = { "サレンダー" };
	private final String[] contextItemIds = {"pass"};
	private final String[] menuTitles = { "ゲーム", "ヘルプ" };
	private final String[] gameMenuLabels = { "リセット", "終了" };
	private final String[] gameMenuIds = { "reset", "end" };
	private final String[] helpMenuLabels = { "遊び方" };
	private final String[] helpMenuIds = { "joy" };

	/**
	 * Banner for whose turn it is; its 440 width matches the scene width set in start, and
	 * myCanvas repaints the whole area each time.
	 */
	Canvas canvas = new Canvas(440, 70);
	GraphicsContext graphics = canvas.getGraphicsContext2D();

	/**
	 * Current pile sizes, set by sRandom to 13 to 17 and lowered only by the button handler, whose
	 * check keeps them at zero or above.
	 */
	int stoneCountA, stoneCountB, stoneCountC; //左　真ん中　右

	String stoneTextA;
	String stoneTextB;
	String stoneTextC;

	Label stoneLabelA;
	Label stoneLabelB;
	Label stoneLabelC;

	//左から石の画像1つ　2つ　close
	private final String[] stoneImageFiles = {
		"stone_1.png", "stone_2.png", "close.png" };

	//左からそれぞれに対応
	final private String[] textFieldIds = {
			"tfAid", "tfBid", "tfCid" };

	//それぞれprivateをつけない
	ImageView stoneImageViewA;
	ImageView stoneImageViewB;
	ImageView stoneImageViewC;

	TextField fieldA; //それぞれprivateをつけない
	TextField fieldB;
	TextField fieldC;

	Button getButton;

	String getButtonId = "get";

	/**
	 * Only the button handler and reset change this flag; myCanvas and win read it to pick colour
	 * and text, so myCanvas must run after every change.
	 */
	boolean playerOneTurn = true; //trueならplayer1のターン

	public void start(Stage stage) throws Exception{ //ゲームスタート

		ContextMenu contextMenu = new ContextMenu(); //右クリックメニュー
		MenuItem[] contextItems = new MenuItem[contextItemLabels.length];

		for(int i=0; i<contextItemLabels.length; i++){
			contextItems[i] = new MenuItem(contextItemLabels[i]);
			contextItems[i].setId(contextItemIds[i]);
		}

		MenuBar menuBar = new MenuBar();
		Menu[] menus = new Menu[menuTitles.length];
		for(int i=0; i<menuTitles.length; i++){
			menus[i] = new Menu(menuTitles[i]);
		}
		MenuItem[] gameItems = new MenuItem[gameMenuLabels.length];
		for(int i=0; i<gameMenuLabels.length; i++){
			gameItems[i] = new MenuItem(gameMenuLabels[i]);
			gameItems[i].setId(gameMenuIds[i]);
		}
		MenuItem[] helpItems = new MenuItem[helpMenuLabels.length];
		for(int i=0; i<helpMenuLabels.length; i++){
			helpItems[i] = new MenuItem(helpMenuLabels[i]);
			helpItems[i].setId(helpMenuIds[i]);
		}


		//メニューの追加
		contextMenu.getItems().add(contextItems[0]);

		ObservableList barMenus = menuBar.getMenus();
		barMenus.add(menus[0]);
		barMenus.add(menus[1]);

		ObservableList gameMenuItems = menus[0].getItems();
		for(int i=0; i<gameMenuLabels.length; i++){
			gameMenuItems.add(gameItems[i]);
		}

		ObservableList helpMenuItems = menus[1].getItems();
		for(int i=0;i<helpMenuLabels.length; i++){
			helpMenuItems.add(helpItems[i]);
		}

		// playerOneTurn is still true here, so the first banner names Player 1.
		myCanvas();

		// The counts must exist before changeImage and mylabel below read them.
		sRandom(); //グリッドペインのための準備

		stoneImageViewA = new ImageView(); 		//１
		fieldA = new TextField();
		fieldA.setAlignment(Pos.TOP_RIGHT);
		fieldA.setId(textFieldIds[0]);
		fieldA.setPromptText("０～3");
		stoneLabelA = new Label();

		stoneImageViewB = new ImageView();		//２
		fieldB = new TextField();
		fieldB.setAlignment(Pos.TOP_RIGHT);
		fieldB.setId(textFieldIds[1]);
		fieldB.setPromptText("０～3");
		stoneLabelB = new Label();

		stoneImageViewC = new ImageView();		//３
		fieldC = new TextField();
		fieldC.setAlignment(Pos.TOP_RIGHT);
		fieldC.setId(textFieldIds[2]);
		fieldC.setPromptText("０～3");
		stoneLabelC = new Label();


		// changeImage and mylabel write to the image views and labels created just above, so they
		// cannot be called before those are built.
		changeImage(stoneCountA, stoneCountB, stoneCountC);

		mylabel();

		GridPane grid = new GridPane(); //グリッドペイン（石と入力箇所になる）
		grid.add(stoneImageViewA, 0, 0);
		grid.add(fieldA, 0, 1);
		grid.add(stoneLabelA, 0, 2);

		grid.add(stoneImageViewB, 1, 0);
		grid.add(fieldB, 1, 1);
		grid.add(stoneLabelB, 1, 2);

		grid.add(stoneImageViewC, 2, 0);
		grid.add(fieldC, 2, 1);
		grid.add(stoneLabelC, 2, 2);

		grid.setHgap(10);
		grid.setVgap(10);

		grid.setAlignment(Pos.CENTER_RIGHT);


		//ボタン(getButton)
		HBox buttonBox = new HBox();
		buttonBox.setSpacing(60);
		buttonBox.setAlignment(Pos.CENTER);


		getButton = new Button("get!");
		getButton.setId(getButtonId);
		// The surrender menu opens on a right-click on the get button, not on the window.
		getButton.setContextMenu(contextMenu);
		buttonBox.getChildren().add(getButton);

		// 全要素の配置
		VBox root = new VBox();
		ObservableList children = root.getChildren();
		children.add(menuBar);
		children.add(canvas);
		children.add(grid);
		children.add(buttonBox);

		//イベント

		contexthandler contextHandler = new contexthandler();
		contextMenu.addEventHandler(ActionEvent.ANY, contextHandler);


		Menuhandler menuhandler = new Menuhandler();
		// The handler sits on each Menu rather than on the items; an item's ActionEvent bubbles up
		// to its Menu, and Menuhandler reads the id from the event target.
		menus[0].addEventHandler(ActionEvent.ANY, menuhandler);
		menus[1].addEventHandler(ActionEvent.ANY, menuhandler);

		MytfHandler fieldHandler = new MytfHandler();
		// KeyEvent.ANY delivers pressed, typed and released events; MytfHandler filters them down
		// to KEY_TYPED.
		fieldA.addEventHandler(KeyEvent.ANY, fieldHandler);
		fieldB.addEventHandler(KeyEvent.ANY, fieldHandler);
		fieldC.addEventHandler(KeyEvent.ANY, fieldHandler);

		MyEventHandler buttonHandler = new MyEventHandler();
		getButton.addEventHandler(ActionEvent.ANY, buttonHandler);

		//　画面生成
		root.setBackground(null);
		stage.setScene(new Scene(root, 440, 320)); //ステージの大きさ言わば大枠
		stage.setTitle("いしとりげーむ");
		stage.show();
	}

	void myCanvas() { //カンヴァスを設定

		// Fills the whole canvas white first so the previous banner text is covered before the new
		// one is drawn.
		graphics.setFill(Color.WHITE);
		graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		String message;
		if(playerOneTurn){
			graphics.setFill(Color.RED);
			message = "Player１の番です。";
		}else{
			graphics.setFill(Color.BLUE);
			message = "Player２の番です。";
		}
		graphics.setFont(new Font(52));
		graphics.fillText(message, 20, 60);
	}

	void stext(){ //ラベルのテキストを設置
		stoneTextA = String.valueOf(stoneCountA) ;
		stoneTextB = String.valueOf(stoneCountB) ;
		stoneTextC = String.valueOf(stoneCountC) ;
	}

	void sRandom(){ //石の数をランダムに決める
		// Math.random()*5 lies in [0, 5) and the cast truncates it to 0 to 4, so each pile starts
		// with 13 to 17 stones; for example 0.93*5 = 4.65 gives 4, then 17.
		stoneCountA = (int)(Math.random()*5) + 13;//左の石の数
		stoneCountB = (int)(Math.random()*5) + 13;//真ん中の石の数
		stoneCountC = (int)(Math.random()*5) + 13;//右の石の数

		System.out.println("最初の石の数は左から" + stoneCountA + " " + stoneCountB + " " + stoneCountC + "です。");
	}

	void mylabel(){ //labelを決める

		stext();

		stoneLabelA.setText(stoneTextA);
		stoneLabelB.setText(stoneTextB);
		stoneLabelC.setText(stoneTextC);

		stoneLabelA.setAlignment(Pos.CENTER_RIGHT);
		stoneLabelB.setAlignment(Pos.CENTER_RIGHT);
		stoneLabelC.setAlignment(Pos.CENTER_RIGHT);

	}

	/**
	 * Picks each pile's image by count: 4 or more shows the two-stone image, 1 to 3 the one-stone
	 * image plus a console warning, 0 or less the close image. For example, a pile of 3 gets
	 * stone_1.png. A new Image is loaded from the file name on every call.
	 */
	void changeImage(int countA, int countB, int countC) {

		if(countA >= 4) {
			stoneImageViewA.setImage(new Image(stoneImageFiles[1]));
		}else if(countA > 0 &&  countA < 4) {
			System.out.println("左の石がなくなりそうです。");
			stoneImageViewA.setImage(new Image(stoneImageFiles[0]));
		}else if( countA <= 0){
			System.out.println("左の石がなくなりました。");
			stoneImageViewA.setImage(new Image(stoneImageFiles[2]));
		}
		if(countB >= 4) {
			stoneImageViewB.setImage(new Image(stoneImageFiles[1]));
		}else if(countB > 0 && countB < 4) {
			System.out.println("中央の石がなくなりそうです。");
			stoneImageViewB.setImage(new Image(stoneImageFiles[0]));
		}else if( countB <= 0){
			System.out.println("中央の石がなくなりました。");
			stoneImageViewB.setImage(new Image(stoneImageFiles[2]));
		}
		if(countC >= 4) {
			stoneImageViewC.setImage(new Image(stoneImageFiles[1]));
		}else if(countC > 0 && countC < 4) {
			System.out.println("右の石がなくなりそうです。");
			stoneImageViewC.setImage(new Image(stoneImageFiles[0]));
		}else if( countC <= 0){
			System.out.println("右の石がなくなりました。");
			stoneImageViewC.setImage(new Image(stoneImageFiles[2]));
		}

	}
	/**
	 * Called after the move that empties the board and from surrender, both while playerOneTurn
	 * still marks the losing player, so the message names the other player. Opens a separate
	 * window whose replay and quit buttons are handled by MyEventHandler2.
	 */
	void win(){ //勝利のとき
		Label messageLabel = new Label();
		String message;
		if(playerOneTurn){
			message = "player2 の勝利！！";
			messageLabel.setTextFill(Color.BLUE);
		}else{
			message = "player1 の勝利！！";
			messageLabel.setTextFill(Color.RED);
		}

		System.out.println(message);

		messageLabel.setFont(new Font(20));
		messageLabel.setText(message);

		//ボタン
		Button againButton = new Button("もう一回");
		Button endButton = new Button("終了");

		// These ids are the cases MyEventHandler2 switches on.
		againButton.setId("mouiti");
		endButton.setId("owari");

		//もう一回ボタンと終了ボタンのハンドラー
		MyEventHandler2 myEventHandler2 = new MyEventHandler2();

		againButton.addEventHandler(ActionEvent.ANY, myEventHandler2);
		endButton.addEventHandler(ActionEvent.ANY, myEventHandler2);


		//　2つのボタンを配置
		HBox buttonBox = new HBox();
		ObservableList buttonChildren = buttonBox.getChildren();
		buttonChildren.add(againButton);
		buttonChildren.add(endButton);
		buttonBox.setSpacing(10);

		buttonBox.setPadding(new Insets(20));
		buttonBox.setAlignment(Pos.TOP_CENTER);

		VBox root = new VBox();
		ObservableList children = root.getChildren();
		children.add(messageLabel);
		children.add(buttonBox);

		root.setPadding(new Insets(20));
		root.setSpacing(10);

		root.setAlignment(Pos.TOP_CENTER);

		Scene scene = new Scene(root, 300, 130);
		Stage stage = new Stage();
		stage.setScene(scene);
		stage.setTitle("勝利画面");
		stage.show();
	}

	/**
	 * Restores player 1's turn, repaints the banner, then redraws counts and images from fresh
	 * random piles; the input fields keep their text.
	 */
	void reset(){ //リセットメニュー
		System.out.println("ゲームがリセットされました。");
		playerOneTurn = true;

		myCanvas();

		sRandom();
		mylabel();
		changeImage(stoneCountA, stoneCountB, stoneCountC);

	}
	void end(){ //ゲームをやめる
		System.out.println("ありがとうございました、ゲームを終了します。");
		// Platform.exit ends the JavaFX application, so the main, help and result windows all
		// close.
		Platform.exit();

	}

	/**
	 * The source is the clicked control, so this hides the window that holds it, such as the
	 * result window for its replay button.
	 */
	void close(ActionEvent event){ //イベント元のウィンドウを閉じる
		((Node)event.getSource()).getScene().getWindow().hide();
	}

	/**
	 * Shows the rules text in its own window; game state is not touched.
	 */
	void joy(){
		String message = "○●○●遊び方の解説○●○●\n" + "■プレイ人数２人\n" + "■石の山が３つあり、１ターンにプレイヤーは山を選び石を取ります\n"
				+ "■取る石は一度に１～３つまで！\n" + "■石の山が全部無くなり、最後の１個を取ったプレイヤーの負けです！（欲張りものめっ！！）";
		Label label = new Label();
		label.setText(message);
		label.setFont(new Font(20));
		VBox box = new VBox();
		box.getChildren().add(label);
		box.setPadding(new Insets(20));
		box.setSpacing(10);
		box.setAlignment(Pos.TOP_CENTER);
		Scene scene = new Scene(box, 770, 200);
		Stage stage = new Stage();
		stage.setScene(scene);
		stage.setTitle("遊び方");
		stage.show();
	}

	//　テキストフィールド入力時のハンドラー（他の欄を0にする）
	private class MytfHandler implements EventHandler<KeyEvent>{

		public void handle(KeyEvent event){

			// Only KEY_TYPED acts, so one keystroke zeroes the other fields once instead of three
			// times.
			if(event.getEventType() == KeyEvent.KEY_TYPED) {

			// Typing in one field sets the other two to "0", so a typed move takes stones from
			// just that pile and the button handler can still parse all three fields.
			String id = ((TextField)(event.getTarget())).getId();
			switch(id) {
			case "tfAid" :
				fieldB.setText("0");
				fieldC.setText("0");
				break;
			case "tfBid" :
				fieldA.setText("0");
				fieldC.setText("0");
				break;
			case "tfCid" :
				fieldA.setText("0");
				fieldB.setText("0");
				break;
			}
			}
		}

	}

	//サレンダーメニューのイベントハンドラー
	private class contexthandler implements EventHandler<ActionEvent>{
		public void handle(ActionEvent event){
			// Surrender calls win() with the current turn, so the player whose turn it is loses;
			// the counts and turn are left as they are.
			win();
		}
	}


	private class Menuhandler implements EventHandler<ActionEvent>{ //MenuItemにクリックされたらこっちへ
		public void handle(ActionEvent event){

			// The target is the clicked MenuItem; its id selects the action, and any other id does
			// nothing.
			String id = ((MenuItem)(event.getTarget())).getId();
			switch(id){

			case "reset" :
				reset();
				break;
			case "end" :
				end();
				break;
			case "joy" :
				joy();
				break;
			}
		}
	}

	private class MyEventHandler implements EventHandler<ActionEvent>{

		public void handle(ActionEvent event){

			try {

				// An empty or non-numeric field makes parseInt throw; the catch below prints a
				// hint, and the piles and turn stay unchanged.
				int inputA = Integer.parseInt(fieldA.getText());
				int inputB = Integer.parseInt(fieldB.getText());
				int inputC = Integer.parseInt(fieldC.getText());

				// A move is valid only if no input is negative, no pile goes below zero and 1 to 3
				// stones are taken in total. An invalid move changes nothing and the turn stays with
				// the same player.
				if(inputA >= 0 && inputB >= 0 && inputC >= 0 && stoneCountA - inputA >= 0 && stoneCountB - inputB >=0 && stoneCountC - inputC >= 0 && (inputA + inputB + inputC) > 0 && (inputA + inputB + inputC) < 4){

				// Each pile drops by its field's amount; for example piles 15, 13, 17 with inputs
				// 0, 3, 0 become 15, 10, 17.
				stoneCountA = stoneCountA - inputA ;
				if(stoneCountA <= 0) {
					stoneCountA = 0 ;
				}
				stoneCountB = stoneCountB - inputB;
				if(stoneCountB <= 0) {
					stoneCountB= 0 ;
				}
				stoneCountC = stoneCountC - inputC;
				if(stoneCountC <= 0) {
					stoneCountC = 0 ;
				}
				//勝負が決まったか調べる
				if(stoneCountA + stoneCountB + stoneCountC == 0){
					// The mover just took the last stone, and this path does not switch the turn,
					// so win() sees that mover and names the opponent; for example player 1 taking
					// the final stone leaves playerOneTurn true and shows player2 as winner.
					win();
				}else{

				// Only a move that leaves stones redraws labels, images and banner and passes the
				// turn.
				mylabel();

				changeImage(stoneCountA, stoneCountB, stoneCountC);
				//どちらのターンだったのか調べる
				if(playerOneTurn == true){
					System.out.println("player1が"+ inputA + " " + inputB + " " + inputC +"を取りました\n" );
					// The turn flips here, so myCanvas below draws the next player's banner.
					playerOneTurn = false;
				}else{ //player2のターンだった
					playerOneTurn = true;
					System.out.println("player2\t" + "が" + inputA + " " + inputB + " " + inputC +"を取りました\n" );
				}

				myCanvas();
				}
				}

				}catch(NumberFormatException e) {
					System.out.println("０～３の’数字’でお願いします。");
				}

		}
	}

	private  class MyEventHandler2 implements EventHandler<ActionEvent> {

		public void handle(ActionEvent event){
			// Switches on the ids set in win: replay resets the main game and then closes the
			// result window, and quit exits the application.
			String id = ((Button)(event.getTarget())).getId();
			switch (id) {
			case "mouiti" :
				reset();
				close(event);
				break;
			case "owari" :
				end();
				break;
			}

		}
	}

	public static void main(String[] args){
		// launch creates the application instance and calls start on the JavaFX application
		// thread.
		launch(args);
	}
}
