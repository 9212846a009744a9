/*
 * A tree that adds Enter-key focus transfer and removes the F2 key binding. When
 * enterFocusTransfer is true, Enter is consumed and focus moves forward, or backward with Shift.
 * F2 is removed from the focused input map and from its direct parent, because bindings installed
 * by the look and feel sit in the parent map.
 */
package tangram.swing.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import tangram.swing.TngSwing;

/**
 *  JTree<br>
 *
 */
public class TngTree extends JTree {
	/** 判定：在Enter键处理的情况下，将控制交给下一个焦点对象。*/
	protected boolean enterFocusTransfer = TngSwing.enterFocusTransfer;
	//コンストラクタ
	public TngTree() {
		try {
			jbInit();
		} catch (Exception e) {
			// Setup exceptions are printed and swallowed, so the tree exists even if the F2
			// removal never ran.
			e.printStackTrace();
		}
	}

	//初期化処理
    private void jbInit() throws Exception{
    	//RCP対応:サイズ調整
        TngSwing.setVariantSize(this);
        //KeyListener
        this.addKeyListener(new KeyAdapter(){
			//key入力
			public void  keyPressed(KeyEvent e){
				//入力Key情報取得
				int keyCode = e.getKeyCode();
				// 使用条件判定： Enterキーが入力された場合？
				if( ((enterFocusTransfer == true) && (keyCode == KeyEvent.VK_ENTER)) ){
					//Enterkeyが入力されている場合、標準処理を停止。
					e.consume();
					// シフトが押された場合、後方に控制を移す。以外、前方に控制を移す。
					if( e.isShiftDown() ){
						// Consuming Enter first keeps the tree's own Enter handling from running
						// before focus moves.
						transferFocusBackward();
					}
					else{
						transferFocus();
					}
				}
			}
		});
        //キーイベントの登録削除
        //JTreeのF2のキーイベントを消す
        KeyStroke ksF2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
        // The WHEN_FOCUSED map is the one consulted while the tree itself has focus.
        InputMap inputMap = this.getInputMap(WHEN_FOCUSED);
        inputMap.remove(ksF2);
        if( inputMap.getParent() != null ){
            // Only one parent level is cleared; a binding in a deeper ancestor map would still
            // apply.
            inputMap.getParent().remove(ksF2);
        }
    }

    /**
     * Enterキーが入力された場合、次のフィールドに移動するか設定する<br>
     * Enter決定フィールド取得
     * @return Enter決定フィールド
     */
    public boolean getEnterFocusTransfer() {
		return enterFocusTransfer;
	}
    /**
     * Enterキーが入力された場合、次のフィールドに移動するか設定する<br>
     * Enter決定フィールドを設定
     * @param enterFocusTransfer 変更更新する Enter決定フィールド
     */
	public void setEnterFocusTransfer(boolean enterFocusTransfer) {
		this.enterFocusTransfer = enterFocusTransfer;
	}
}
