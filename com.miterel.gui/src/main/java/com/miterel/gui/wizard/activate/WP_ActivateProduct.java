/*
 * Builds the activation wizard page, which has a read-only FormText of instructions with clickable
 * links, an activation-key field and a read-only computer ID field filled from UID.get(). Each
 * edit of the key copies the text into key and calls validate. validate marks the page complete
 * only when that key is non-blank. The page starts incomplete, and getNextPage returns the
 * user-info page given to the constructor whatever the key holds.
 */
package com.miterel.gui.wizard.activate;

import com.lyubin.commons.security.system.UID;
import com.miterel.gui.components.PropertiesComposite;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WP_ActivateProduct extends WizardPage {

  private static final String ACTIVATE_RU = "<html>Сейчас будет проведена активация вашей копии <b>MiteRel</b>. "
      + "Вам необходимо иметь подключение к интернет, чтобы удачно осуществить эту операцию. "
      + "Введите ключ активации полученный вами после регистрации. Нажмите кнопку \"Next >\". Также вы можете "
      + "активировать продукт одним из следующих способов:<ul>"
      + "<li>Откройте страницу регистрации на нашем сайте. Введите в форме на странице идентификатор "
      + "компьютера который находится в данном диалоге. Также введите код активации которые вы получили "
      + "после регистрации нашей программы. Нажмите \"Submit\" чтобы получить "
      + "файл лицензии. Скопируйте его содержимое в буфер обмена. Нажмите \"Назад\" в данном диалоге "
      + "и выбирите второй вариант активации. Нажмите \"Далее\" и введите полученную лицензию.</li>"
      + "<li>Отошлите на наш email <a href='mailto:support@product.example'>support@product.example</a> письмо, содержащее "
      + "идентификатор компьютера, а также номер заказа или email на который была произведена покупка.</li></ul>";
  /**
   * The English text is built with this value as its link href, so the shown link and the address
   * the click launches come from one constant.
   */
  private static final String ACTIVATE_URL = "http://www.product.example/";

  /**
   * Body of an Eclipse Forms FormText block, wrapped in a form element when set, so only the
   * markup FormText parses is used, with entities such as &gt; for literal brackets. The Russian
   * text above is not shown anywhere on this page.
   */
  private static final String ACTIVATE_EN =
      "<p>Now your copy of MiteRel is going to be activated. You need to have Internet connection to activate it successfully. "
          + "Please enter activation key you got after purchasing MiteRel. Click the <b>Next &gt;</b> button.</p><p>"
          + "There are also some other ways of activation of MiteRel:</p><li>Please open registration page at our <a href='"
          + ACTIVATE_URL + "'>site</a>. Enter computer ID into the form at our site. You can find computer ID at the "
          + "bottom of this dialogue window. Click <b>Submit</b> to get license file. Copy license key into the clipboard buffer. Click "
          + "<b>&lt; Back</b> in dialogue window and choose the second activation method. Click <b>Next &gt;</b> and enter the license you got.</li>"
          + "<li>Please send to <a href='mailto:support@product.example'>support@product.example</a> "
          + "computer ID and also Order Number or e-mail that was used during purchase process.</li>";

  /**
   * Last text typed into the key field. It is null until the first edit, which validate treats as
   * blank.
   */
  protected String key;
  /**
   * The page that getNextPage returns.
   */
  private final WP_UserInfo userInfo;

  protected WP_ActivateProduct(WP_UserInfo userInfo) {
    // "ActivateProduct" is the page name the wizard uses to identify this page.
    super("ActivateProduct");
    this.userInfo = userInfo;
    setTitle("Product Activation");
    setDescription("Activate purchased product now.");
  }

  public void createControl(Composite composite) {
    final Composite compScreen = new Composite(composite, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    compScreen.setLayout(gridLayout);

    FormToolkit toolkit = new FormToolkit(compScreen.getDisplay());
    final FormText text = toolkit.createFormText(compScreen, false);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Collapses the line breaks and runs of spaces in the markup, so the text flows as the width
    // allows.
    text.setWhitespaceNormalized(true);
    text.setBackground(ColorConstants.button);
    // The markup is wrapped in a form element because parseTags is true, so p, li, b and a are
    // read as tags. expandURLs is false, so only the a elements become links.
    text.setText("<form>" + ACTIVATE_EN + "</form>",
        true, false);

    // Every link, the site page and the mailto alike, goes to Program.launch, which hands the href
    // to the program the operating system associates with it.
    text.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      public void linkActivated(HyperlinkEvent e) {
        Program.launch(e.getHref().toString());
      }
    });


    final PropertiesComposite props = new PropertiesComposite(compScreen, true);
    // FILL_BOTH with VERTICAL_ALIGN_END keeps the input fields below the instruction text.
    props.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END));
    props.beginColumns(1);
    props.setLabelPosition(SWT.LEFT);

    final Text txtKey =
        props.createText("Activation Key:", SWT.BORDER);
    // Fires on every keystroke, so key and the page's completeness always match the field's
    // current text.
    txtKey.addModifyListener(new ModifyListener() {
      public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
        key = txtKey.getText();
        validate();
      }
    });

    final Text txtComputerId =
        props.createText("Computer ID", SWT.BORDER);
    // Read-only but still selectable, so the user can copy the ID for the registration form or an
    // email.
    txtComputerId.setEditable(false);
    txtComputerId.setText(UID.get());

    setControl(compScreen);
    // Starts incomplete because the key field is empty when the page is built.
    setPageComplete(false);
  }

  protected void validate() {
    // null, "" and "   " all leave the page incomplete. Any text with a non-space character, such
    // as "ABC", completes it.
    setPageComplete(StringUtils.isNotBlank(key));
  }

  @Override
  public IWizardPage getNextPage() {
    return userInfo;
  }

}
