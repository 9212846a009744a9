/*
 * A check box with Enter-key focus movement and text routed through TngMnemonicController. When
 * enterFocusTransfer is true, a key listener consumes Enter and moves focus forward, or backward
 * with Shift. The flag starts from the shared TngSwing.enterFocusTransfer value and can then be
 * changed for this instance alone. setText stores the raw string in the superclass and hands it to
 * the controller. getText returns the controller's reading of that stored string, and
 * getTextToResolve returns null once a mnemonic is set.
 */
package tangram.swing.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;

import tangram.interfaces.TngMnemonicable;
import tangram.library.TngMnemonicController;
import tangram.swing.TngSwing;

/**
 *  JCheckBoxTng<br>
 *
 */
public class TngCheckBox extends JCheckBox implements TngMnemonicable{
	/** 判定：在Enter键处理的情况下，将控制交给下一个焦点对象。*/
	protected boolean enterFocusTransfer = TngSwing.enterFocusTransfer;

	//コンストラクタ
	public TngCheckBox() {
		// Any setup exception is printed and swallowed, so the check box is still built even if
		// jbInit stops partway.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//初期化処理
    private void jbInit() throws Exception{
    	//RCP対応:サイズ調整・透明処理
        TngSwing.setVariantSize(this);
        // With opacity off, the parent's background shows through behind the box and label.
        this.setOpaque(false);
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
						// Shift+Enter goes to the previous focusable component and plain Enter to
						// the next; consume above stops the check box's own Enter handling.
						transferFocusBackward();
					}
					else{
						transferFocus();
					}
				}
			}
		});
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
		// The listener reads this field on every key press, so a change applies from the next
		// Enter onward.
		this.enterFocusTransfer = enterFocusTransfer;
	}

    /**
     * サポート用フィールド設定
     * @param text サポート用フィールド
     */
	@Override
    public void setText(String text) {
        // The superclass text is set first because getMnemonicText reads it back through
        // super.getText(); then the controller receives the same string.
        super.setText(text);
        setMnemonicText(text);
    }

	/**
     * サポート用フィールド取得
     * @return サポート用フィールド
     */
    @Override
    public String getText() {
        // Callers get the controller's processed form of the stored label, not necessarily the
        // exact string given to setText.
        return getMnemonicText();
    }

    // MnemonicableModel

    /**
     * サポート用フィールド設定
     * @see tangram.interfaces.TngMnemonicable
     * @param text サポート用フィールド
     */
    @Override
    public void setMnemonicText(String text) {
        TngMnemonicController.setText(this, text);
    }
    /**
     * サポート用フィールド取得
     * @see tangram.interfaces.TngMnemonicable
     */
    @Override
    public String getMnemonicText() {
        // super.getText() is required here; calling this class's getText would call back into this
        // method without end.
        return TngMnemonicController.getText(super.getText());
    }
    /**
     * サポートフィールド用ニーモニック設定
     * @see tangram.interfaces.TngMnemonicable
     * @param mnemonic サポートフィールド用ニーモニック
     */
    @Override
    public void setDisplayedMnemonic(int mnemonic) {
        setMnemonic(mnemonic);
    }

	/**
     * サポートフィールド用ニーモニック取得
     * @see tangram.interfaces.TngMnemonicable
     */
    @Override
    public int getDisplayedMnemonic() {
        return getMnemonic();
    }

    /**
     * テキスト解析取得
     * @see tangram.interfaces.TngMnemonicable
     */
    @Override
    public String getTextToResolve() {
        // AbstractButton uses 0 for no mnemonic, so a key code above zero means one is already
        // assigned and there is nothing left to resolve.
        if (getDisplayedMnemonic() > 0) {
            return null;
        }
        return getText();
    }
}
