/*
 * A combo box that installs an editor built on TngFieldString and adds the same Enter-key focus
 * transfer used by the other components. getText reads the editor's item when the box is editable
 * and the selected item otherwise, returning "" for null. setEnabled applies the state to the
 * renderer as well as the box. setSelectedItem(Object, int) tries to select an object, falls back
 * to a given index when the object does not stick, and reports which happened. getEditorComponent
 * casts the current editor, so it depends on the TngComboBoxEditor installed at construction still
 * being in place.
 */
package tangram.swing.component;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.field.TngFieldString;

/**
 *  JComboBox<br>
 *
 */
public class TngComboBox extends JComboBox {
	/** 判定：在Enter键处理的情况下，将控制交给下一个焦点对象。*/
	protected boolean enterFocusTransfer = TngSwing.enterFocusTransfer;
	//コンストラクタ
	public TngComboBox() {
		try {
			jbInit();
		} catch (Exception e) {
			// Setup failures go to TngUtilities.exceptionLog and are swallowed, so construction
			// still finishes.
			TngUtilities.exceptionLog(e);
		}
	}

	//初期化処理
    private void jbInit() throws Exception {
    	//RCP対応:サイズ調整
        TngSwing.setVariantSize(this);
    	//コンボボックス（エディタ）設定変更
        this.setEditor(new TngComboBoxEditor());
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
						// Shift+Enter moves focus backward and plain Enter forward, once the event
						// is consumed.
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
		this.enterFocusTransfer = enterFocusTransfer;
	}
    /**
     * テキストフィールドの値を取得します
     */
    public String getText() {
        Object value = null;
        // In editable mode the editor holds whatever was typed, which may not be a list entry, so
        // it is read instead of the selection.
        if( isEditable()==true ){
        	ComboBoxEditor editor = this.getEditor();
            value = editor.getItem();
        }
        else{
            value = getSelectedItem();
        }
        // A null value becomes "", so this method never returns null; any other value is converted
        // with toString.
        if( value==null ) {
            return "";
        }
        return value.toString();
    }

    /**
     * enabledプロパティを設定します
     */
    public void setEnabled( boolean b ){
    	//レンダラに対して設定
        Component renderer = (Component) getRenderer();
        // The renderer gets the same enabled state, so cells it draws follow the box.
        renderer.setEnabled( b );
        //親コンポートネントに対して設定
        super.setEnabled( b );
    }

    /**
     * リストのアイテムを選択する.
     * オブジェクトがnullの場合は、選択を解除する.
     * オブジェクトが選択できない場合は、指定インデックスの行を選択しfalseを返す.
     */
    public boolean setSelectedItem( Object anObject, int spareIndex ){
    	// Example: a non-editable list [A, B, C] with setSelectedItem(D, 0) leaves the selection
    	// unchanged, D.equals fails, index 0 is chosen and false is returned; an editable box
    	// accepts D and returns true.
    	boolean result;
    	//選択対象が空の場合
    	if( anObject == null ){
    		//選択解除する。
    		setSelectedItem(null);
    		// A null target clears the selection and always counts as success.
    		result = true;
    	}
    	//選択対象が空でない場合
    	else {
        	// リストのアイテムを選択する
    		setSelectedItem(anObject);
    		// The selection is read back because JComboBox may ignore an object that the model
    		// cannot select.
    		Object selected = this.getSelectedItem();
    		//選択対象と結果が同じ場合
    		if( anObject.equals(selected) == true ){
    			result = true;
    		}
    		//選択対象と結果が異なる場合
    		else{
    			//指定インデックスを選択する
    			setSelectedIndex(spareIndex);
    			// spareIndex is passed to setSelectedIndex, where -1 clears the selection and
    			// indices outside -1 to size-1 throw IllegalArgumentException.
    			result = false;
    		}
		}
    	return result;
    }

    /**
     * エディッテングコンポーネントを取得します
     * @return エディッテングコンポーネント
     */
    public TngFieldString getEditorComponent() {
    	//エディタ時の編集フィールド部品を取得
    	TngComboBoxEditor editor = (TngComboBoxEditor)this.getEditor() ;
    	//編集フィールドを返す
    	return editor.getEditorComponent();
    }

    /**
     * コンボボックスのエディタ
     *  JComboBox用エディタ<br>
     *
     */
    public static class TngComboBoxEditor extends BasicComboBoxEditor{
		@Override
		protected TngFieldString createEditorComponent(){
			// Overriding the factory makes the base class's editor field a TngFieldString, which
			// the cast in getEditorComponent below relies on.
			TngFieldString editor = new TngFieldString();
			// This gives 5 pixels of padding left and right and none at the top and bottom.
			editor.setBorder(  new EmptyBorder( new Insets(0, 5, 0, 5))  );// 左右に少し余裕を持たせる
			return editor;
		}
		@Override
		public TngFieldString getEditorComponent(){
			return (TngFieldString)editor;
		}
	}
}
