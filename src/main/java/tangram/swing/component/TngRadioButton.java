/*
 * A radio button with Enter-key focus movement and text routed through TngMnemonicController. When
 * enterFocusTransfer is true, a key listener consumes Enter and moves focus forward, or backward
 * with Shift. The flag is copied from TngSwing.enterFocusTransfer at construction and can be
 * changed per instance. setText stores the raw string in the superclass before passing it to the
 * controller. getText returns the controller's reading of that stored string, and getTextToResolve
 * yields null once a mnemonic is set.
 */
package tangram.swing.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;

import tangram.interfaces.TngMnemonicable;
import tangram.library.TngMnemonicController;
import tangram.swing.TngSwing;

/**
 *  JRadioButton<br>
 *
 */
public class TngRadioButton extends JRadioButton implements TngMnemonicable {
	/** 判定：在Enter键处理的情况下，将控制交给下一个焦点对象。*/
	protected boolean enterFocusTransfer = TngSwing.enterFocusTransfer;
	//コンストラクタ
	public TngRadioButton() {
		// Setup exceptions are printed and swallowed, leaving a usable but possibly partly set up
		// button.
		try {
			jbInit();
		} catch (Exception e) {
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
						// Shift+Enter goes to the previous focusable component and plain Enter to
						// the next.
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
		// The listener checks the field on each key press, so a change applies immediately.
		this.enterFocusTransfer = enterFocusTransfer;
	}

    /**
     * サポート用フィールド設定
     * @param text サポート用フィールド
     */
	@Override
    public void setText(String text) {
        // Setting the superclass first matters because getMnemonicText reads it back through
        // super.getText().
        super.setText(text);
        setMnemonicText(text);
    }

	/**
     * サポート用フィールド取得
     * @return サポート用フィールド
     */
    @Override
    public String getText() {
        // Returns the controller's processed form, which may differ from the string passed to
        // setText.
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
        // super.getText() avoids calling this class's getText, which would recurse without end.
        return TngMnemonicController.getText(super.getText());
    }
    /**
     * サポートフィールド用ニーモニック設定
     * @see tangram.interfaces.TngMnemonicable
     * @param mnemonic サポートフィールド用ニーモニック
     */
    @Override
    public void setDisplayedMnemonic(int mnemonic) {
        // The interface's displayed mnemonic is stored as the button's own mnemonic key code.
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
        // A mnemonic of 0 means none in AbstractButton, so any positive code means no text needs
        // resolving and null is returned.
        if (getDisplayedMnemonic() > 0) {
            return null;
        }
        return getText();
    }
}
