/*
 * Home screen activity. When Preferences holds a password, it first shows a non-cancelable
 * password dialog and builds the screen only after the typed text equals the stored password. With
 * no password stored, it builds the screen at once. loadContent wires the add QuickAction, the
 * accounts link and an eight-cell grid, each of which launches another activity, then
 * updateSummary fills in monthly revenue, monthly expenditure and the overall balance. The
 * isPasswordDialogVisible flag is shared by onCreate, onResume and onNewIntent, so content is
 * rebuilt only while no dialog is showing, and shortcutCheck, run at the start of each load,
 * forwards shortcut launches to their target.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.GridListAdapter;
import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddCategory;
import com.dranerel.android.moneytracker.add.AddContact;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.popupwindow.QuickAction;
import com.dranerel.android.moneytracker.reminder.AlarmScheduler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * Home screen of the application, optionally guarded by a password dialog.
 * This class provides access to:
 * 1) Revenue
 * 2) Expenditure(s)
 * 3) Contacts
 * 4) Payment Templates
 * 5) Category list
 * 6) Reminder list
 * 7) Budget
 * 8) Statistics
 * 9) Accounts list
 * 10) Quick adds (account transfer, revenue, expenditure, contact, category)
 * through a QuickAction
 * 11) Notes, search, export, tools, preferences and help through the options menu
 * 12) A summary of the current month and the overall balance
 * 
 *
 */
public class MainActivityCopy extends Activity{
    
    /**
     * Set to this activity in onCreate. The dialog, the hint toast, the shortcut targets and the
     * default-colour TextViews in updateSummary all use it, so it must be set before loadContent
     * runs.
     */
    Context context;
    
    /**
     * Chooses between the enter-password and incorrect-password messages when the dialog is built,
     * and enables the hint toast. A wrong entry sets it true; a correct entry or the onResume
     * recovery path sets it false.
     */
    boolean isIncorrectPassword = false;

    /**
     * Built fresh on each onCreate pass that needs a password. The key and click listeners refer
     * to this field, so they act on the latest dialog.
     */
    Dialog passwordDialog;
    AlertDialog.Builder builder;
    /**
     * Kept as a field so the OK listener reads the text typed into the current dialog.
     */
    EditText passwordText;
    /**
     * True from show() until the dialog is left through OK. While it is true, onResume and
     * onNewIntent skip loadContent, so the home screen stays unbuilt behind the dialog.
     */
    boolean isPasswordDialogVisible = false;

    /**
     * Also re-entered with a null bundle from the wrong-password path and from the onResume
     * recovery path. Each re-entry sets the content view again and builds a new dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;
        
        // A null stored password means no lock, so content and alarms are set up at once. On this
        // path the flag stays false, so the onResume that follows onCreate calls loadContent once
        // more.
        if(Preferences.getPassword(getBaseContext())==null)
        {
            loadContent();
            /**
             * As soon as application is loaded, the alarm(s) is made ready.
             */
            setAlarm();
        }
        else
        {
            // Stops a second dialog from being built while one is already on screen.
            if (!isPasswordDialogVisible) 
            {
                passwordDialog = new Dialog(context, R.style.FullHeightDialog);
                passwordDialog.setContentView(R.layout.password_dialog);
                // Non-cancelable, so Back cannot simply close the dialog and expose the screen;
                // the key listener below handles Back by closing the whole activity instead.
                passwordDialog.setCancelable(false);
    
                TextView title = (TextView) passwordDialog.findViewById(R.id.title);
                title.setText(R.string.security);
                
                TextView message = (TextView) passwordDialog.findViewById(R.id.tvmessagedialogtext);
                
                passwordText = (EditText) passwordDialog.findViewById(R.id.passwordtext);
                
                Button ok = (Button) passwordDialog.findViewById(R.id.bmessageDialogYes);
                
                // After a wrong entry onCreate runs again with this flag set, so the rebuilt
                // dialog shows the incorrect-password text instead of the prompt.
                if(isIncorrectPassword)
                {
                    message.setText(R.string.incorrect_password);
                } 
                else 
                {
                    message.setText(R.string.enter_password);
                }

                // The password variation takes effect only when combined with the text class, and
                // it masks the typed characters.
                passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                // "Back" key closes the dialog and the activity
                passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        
                        // Any Back key event ends the activity, so Back leaves the app rather than
                        // revealing the home screen. Returning false lets the dialog's own key
                        // handling continue.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // The dialog is dismissed before finish() so its window is closed
                                // before the activity goes away.
                                if (isPasswordDialogVisible) 
                                {
                                    passwordDialog.dismiss();
                                    
                                }
                               finish();
                        }
                        return false;
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String password = passwordText.getText().toString();
                        // The stored password is read again on each tap, so the entry is compared
                        // with the current stored value; the comparison is exact and
                        // case-sensitive.
                        String savedPassword = Preferences.getPassword(getBaseContext());

                        // On a match the dialog closes before the content is built, and both flags
                        // are reset, so later onResume and onNewIntent calls rebuild the screen.
                        if (password.equals(savedPassword)) {
                            passwordDialog.dismiss();
                            loadContent();
                            isIncorrectPassword = false;
                            isPasswordDialogVisible = false;
                            
                            /**
                             * As soon as application is loaded, the alarm(s) is made ready.
                             */
                            setAlarm();

                        } else {
                            // On a mismatch the flags are set so the re-entered onCreate passes
                            // its guard and shows a fresh dialog with the incorrect-password
                            // message and the hint toast.
                            passwordDialog.dismiss();
                            isIncorrectPassword = true;
                            isPasswordDialogVisible = false;
                            onCreate(null);
                        }
                    }
                });

                passwordDialog.show();
                // Set only after show(). The onResume that runs after this onCreate pass sees it
                // true and so does not load the content.
                isPasswordDialogVisible = true;

                // The hint is shown only after a wrong entry, and only when a non-empty hint is
                // stored.
                if (isIncorrectPassword) {
                    String passwordHint = Preferences.getPasswordHint(context);
                    if (passwordHint != null && passwordHint.length() > 0) {
                        Toast.makeText(context,
                                getResources().getString(R.string.hint) + " : " + passwordHint,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Calls AlarmScheduler.SetAlarm twice with the same stored hour and minute, once with false
     * and once with true. Its only callers run it right after the content loads, so while locked
     * no alarm is set until the password is accepted.
     */
    protected void setAlarm()
    {
           
           int AlarmHour = Preferences.getAlarmHours(context);
           int AlarmMin = Preferences.getAlarmMinutes(context);
           
           AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
           AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
    }
    
    /**
     * Function which actually loads the content, once successful authentication is done
     */
    void loadContent() 
    {
        // loadContent also runs from onResume and onNewIntent, so each call reattaches every
        // listener and a new grid adapter; setOnClickListener replaces the earlier listener rather
        // than adding one. shortcutCheck comes first, and if it forwards a shortcut it calls
        // finish(), which only schedules the close, so the rest of this method still runs.
        final Resources resources = getResources();

        /**This method will check if the launch is from a shortcut and take the necessary
         * action  
         */
        shortcutCheck();

        // The Accounts label acts as a link that opens AccountsList.
        TextView accounts = (TextView) findViewById(R.id.accounts);

        TextView add = (TextView) findViewById(R.id.add);
        
        accounts.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(getBaseContext(), AccountsList.class);
                startActivity(newActivity);
            }
        });
        
       
        /* Action Item Definition starts */
        /* Account Transfer item */
        ActionItem accountTransfer = new ActionItem(Utils.ID_ACCOUNT_TRANSFER, resources.getString(R.string.account_transfer));
        
        /* Add Revenue item */
        ActionItem addRevenue = new ActionItem(Utils.ID_REVENUE, resources.getString(R.string.add_revenue));
        
        /* Add Expenditure item */
        ActionItem addExpenditure = new ActionItem(Utils.ID_EXPENDITURE, resources.getString(R.string.add_expenditure));
        
        /* Add Contact item */
        ActionItem addContact = new ActionItem(Utils.ID_CONTACT, resources.getString(R.string.add_contact));
        
        /* Add Category item */
        ActionItem addCategory = new ActionItem(Utils.ID_CATEGORY, resources.getString(R.string.add_category));

        /* Create the quickAction action for add Payment*/
        final QuickAction allAdds = new QuickAction(this, 1);

        /* Add item list to "allAdds" action  */
        allAdds.addActionItem(accountTransfer);
        // The five items appear in this order. Each carries its Utils id, and the click listener
        // matches on that id, so this order does not decide which screen opens.
        allAdds.addActionItem(addRevenue);
        allAdds.addActionItem(addExpenditure);
        allAdds.addActionItem(addContact);
        allAdds.addActionItem(addCategory);
        
        allAdds.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            // Dispatches on actionId rather than pos, so reordering the items keeps each one's
            // target. Revenue and expenditure both open AddPayment and differ only in the payment
            // type extra, sent as the string form of Utils.CREDIT or Utils.DEBIT, as the grid and
            // shortcut paths also do.
            public void onItemClick(QuickAction source, int pos, int actionId){
                allAdds.getActionItem(pos);
                if(actionId == Utils.ID_ACCOUNT_TRANSFER)
                {
                    Intent newActivity = new Intent(getBaseContext(), AccountTransfer.class);
                    startActivity(newActivity);
                }
                else if (actionId == Utils.ID_REVENUE)
                {
                    Intent newActivity = new Intent(getBaseContext(), AddPayment.class);
                    newActivity.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT+"");
                    startActivity(newActivity);
                }
                else if (actionId == Utils.ID_EXPENDITURE)
                {
                    Intent newActivity = new Intent(getBaseContext(), AddPayment.class);
                    newActivity.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT+"");
                    startActivity(newActivity);
                }
                else if (actionId == Utils.ID_CONTACT)
                {
                    Intent newActivity = new Intent(getBaseContext(), AddContact.class);
                    startActivity(newActivity);
                }
                else if (actionId == Utils.ID_CATEGORY)
                {
                    Intent newActivity = new Intent(getBaseContext(), AddCategory.class);
                    startActivity(newActivity);
                }
            }
        });

        allAdds.setOnDismissListener(new QuickAction.OnDismissListener() {
            
            @Override
            public void onDismiss() {
            }
        });
        
        
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped Add view.
                allAdds.show(v);
            }
        });
        

        /* Quick action listener for "ADD" item ends */
        ArrayList<Integer> mainMenuItems = new ArrayList<Integer>();
        // GridListAdapter reads both lists in parallel, so the nth label pairs with the nth icon,
        // and the switch below maps positions 0 to 7 to these same entries. Adding, removing or
        // reordering an entry means changing all three together.
        ArrayList<Integer> menuImages = new ArrayList<Integer>();

        mainMenuItems.add(R.string.revenue);
        mainMenuItems.add(R.string.expenditure);
        mainMenuItems.add(R.string.contact);
        mainMenuItems.add(R.string.templates);
        mainMenuItems.add(R.string.category);
        mainMenuItems.add(R.string.reminder);
        mainMenuItems.add(R.string.budget);
        mainMenuItems.add(R.string.statistics);

        menuImages.add(R.drawable.revenue_icon);
        menuImages.add(R.drawable.expense_icon);
        menuImages.add(R.drawable.contact_icon);
        menuImages.add(R.drawable.template_icon);
        menuImages.add(R.drawable.category_icon);
        menuImages.add(R.drawable.reminder_icon);
        menuImages.add(R.drawable.budget_icon);
        menuImages.add(R.drawable.stats_icon);
        
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new GridListAdapter(this,mainMenuItems,menuImages));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                // Example: tapping the seventh cell gives position 6, the budget entry, which
                // opens BudgetListTab. Any position past 7 falls to the default and does nothing.
                switch (position) {
                case 0:
                    Intent revenueIntent = new Intent(getBaseContext(), PaymentsList.class);
                    revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.CREDIT);
                    startActivity(revenueIntent);
                    break;
                case 1:
                    Intent expenditureIntent = new Intent(getBaseContext(), PaymentsList.class);
                    expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.DEBIT);
                    startActivity(expenditureIntent);
                    break;
                case 2:
                    Intent contactsIntent = new Intent(getBaseContext(), ContactsList.class);
                    startActivity(contactsIntent);
                    break;
                case 3:
                    Intent templatesIntent = new Intent(getBaseContext(), TemplateList.class);
                    startActivity(templatesIntent);
                    break;
                case 4:
                    Intent categoriesIntent = new Intent(getBaseContext(), CategoryList.class);
                    startActivity(categoriesIntent);
                    break;
                case 5:
                    Intent remindersIntent = new Intent(getBaseContext(), ReminderList.class);
                    startActivity(remindersIntent);
                    break;
                case 6:
                    Intent budgetsIntent = new Intent(getBaseContext(), BudgetListTab.class);
                    startActivity(budgetsIntent);
                    break;
                case 7:
                    Intent statisticsIntent = new Intent(getBaseContext(), Statistics.class);
                    startActivity(statisticsIntent);
                    break;
                default:
                    break;

                } 
            }
        });

        // The summary is recomputed at the end of each load, so returning to this screen through
        // onResume shows totals that include changes made elsewhere.
        updateSummary();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared and re-inflated each time it is prepared, so the lock item follows
        // the current password state rather than the state when the menu was first created.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);

        // Adds, as extra menu items, any activities that declare the alternative category for this
        // activity's intent data, with NotesList named as the caller. The intent has no action,
        // and its data may be null.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);

        // Lock is offered only when a password is stored, because locking just finishes the
        // activity and the next start asks for the password.
        if (Preferences.getPassword(getBaseContext()) == null) {
            MenuItem lockItem = menu.findItem(R.id.menu_lock);
            lockItem.setEnabled(false);
            lockItem.setVisible(false);
        } else {
            MenuItem lockItem = menu.findItem(R.id.menu_lock);
            lockItem.setEnabled(true);
            lockItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        

        switch(item.getItemId()) {

        // About does nothing but still reports the item as handled by returning true.
        case R.id.menu_about:
            break; 
        case R.id.menu_help: 
            Intent helpIntent = new Intent(this, Help.class);
            startActivity(helpIntent);
            break;
        // Finishing is what locks: the next launch goes through onCreate, which shows the password
        // dialog again.
        case R.id.menu_lock:

            finish();
            break;
        case R.id.menu_preferences:
            Intent preferencesIntent = new Intent(this, Preferences.class);
            startActivity(preferencesIntent);
            break;
        case R.id.menu_search:
            Intent searchIntent = new Intent(this, Search.class);
            startActivity(searchIntent);
            break;
        case R.id.menu_tools:
            Intent toolsIntent = new Intent(getBaseContext(), Tools.class);                                              
            startActivity(toolsIntent);
            break;
        case R.id.menu_notes:
            Intent notesIntent = new Intent(getBaseContext(), NotesList.class);                                          
            startActivity(notesIntent);
            break;
        case R.id.menu_export:
            
            Intent exportIntent = new Intent(this, Export.class);
            startActivity(exportIntent);
            break;
        default:
            // Ids not listed here, including the alternative items added in onPrepareOptionsMenu,
            // fall through to the superclass.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
       
        // Any exception from loadContent is caught here. The incorrect-password flag is cleared
        // and onCreate runs again, which builds either the screen or a fresh prompt, depending on
        // whether a password is stored.
        try 
        {
            /**
             * Reload the content unless the password dialog is still showing
             * 
             */
           
            if(!isPasswordDialogVisible)
            {
                loadContent();
            }
            

        } 
        catch (Exception e) 
        {
            isIncorrectPassword = false;
            onCreate(null);
        }
    }
    
    /**
     * Overall totals feed only the balance, while the monthly totals feed the revenue and
     * expenditure fields, so the three shown amounts need not add up.
     */
    void updateSummary() {

        /* The double variables below are used for storing the total revenue and
         * total expenditure overall */
        double revenue_dbl, expenditure_dbl;

        double balance;

        /* The double variables below are used for storing the total revenue and
         * total expenditure of the current month */
        double monthlyRevenue_dbl, monthlyExpenditure_dbl;

        TextView currentBalance;
        TextView monthlyRevenueText;
        TextView monthlyExpenditureText;


        /******************************* For the whole *************************************/
        /* Call the total revenue function within the DBProvider class
         * and store the value in revenue_dbl
         */
        revenue_dbl = DBProvider.getTotalRevenue(getBaseContext());

        /* Call the total expenditure function within the DBProvider class
         * and store the value in expenditure_dbl
         */
        expenditure_dbl = DBProvider.getTotalExpense(getBaseContext());


        /******************************* For this month *************************************/

        //Create a new instance of DateSerializer
        DateSerializer tempDate = new DateSerializer();
        //Get the year from DateSerializer
        int year = tempDate.getYear();
        //Get the month from DateSerializer
        int month = tempDate.getMonth();

        //The following code snippet returns the number of days in a month
        Calendar cal = Calendar.getInstance();
        // getActualMaximum gives the length of that month, leap years included. For a 30-day month
        // it returns 30, so the range below ends on day 30 at 23:59.
        cal.set(year,month, 1);
        int maximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        //DateSerializer object to store the start date i.e., first day of current month
        DateSerializer start = new DateSerializer(year,month,1,0,0);
        //DateSerializer object to store the end date i.e., last day of current month
        DateSerializer end = new DateSerializer(year,month,maximum,23,59);


        /* Call the total revenue and total expenditure from date to date functions
         * within the DBProvider class for the current month
         */
        monthlyRevenue_dbl = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),start.getSerializedDate(),end.getSerializedDate());
        // Both monthly sums use the same serialized bounds, covering day 1 at 00:00 through the
        // last day at 23:59.
        monthlyExpenditure_dbl = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),start.getSerializedDate(),end.getSerializedDate());

        /*********************************************************************************************
         * Calculate the current balance,
         * (revenue_dbl - expenditure_dbl) by crediting the current revenue
         * and subtracting the equivalent expenses. If the result > 0
         * text color will be the credit color and the debit color if it is < 0.
         **********************************************************************************************/

        currentBalance = (TextView) findViewById(R.id.balance_amount);

        monthlyRevenueText = (TextView) findViewById(R.id.revenue_amount);

        monthlyExpenditureText = (TextView) findViewById(R.id.expenditure_amount);



        // Balance is overall revenue minus overall expenditure. For example, 1500 minus 1620.25
        // gives -120.25, which is shown in the debit colour.
        balance = revenue_dbl - expenditure_dbl;
        

        /**
         * Formatting to at most 3 decimal places
         */
            DecimalFormat df = new DecimalFormat("###.###");
            
            // The pattern has no grouping and at most three fraction digits, drops trailing zeros
            // and rounds half-even. So 1234.5 stays 1234.5, 10.0 becomes 10, 0.1239 becomes 0.124
            // and -120.25 stays -120.25. Preferences then wraps the number with the currency.
            String monthCreditString = Preferences.getFormattedCurrency(getBaseContext(),df.format(monthlyRevenue_dbl));
            monthlyRevenueText.setText(monthCreditString);
            // A zero amount gets the layout's default colour (a new TextView's) back, also after
            // an earlier call to this method coloured the view.
            if(monthlyRevenue_dbl>0)
            {
                monthlyRevenueText.setTextColor(context.getResources().getColor(R.color.credit));
            }
            else
            {
                monthlyRevenueText.setTextColor(new TextView(context).getTextColors());
            }
            
            String monthDebitString = Preferences.getFormattedCurrency(getBaseContext(),df.format(monthlyExpenditure_dbl));
            monthlyExpenditureText.setText(monthDebitString);
            // Only a positive monthly expenditure gets the debit colour; zero or less falls back
            // to the default colour.
            if(monthlyExpenditure_dbl>0)
            {
                monthlyExpenditureText.setTextColor(context.getResources().getColor(R.color.debit));
            }
            else
            {
                monthlyExpenditureText.setTextColor(new TextView(context).getTextColors());
            }
            
            
            String balanceString = Preferences.getFormattedCurrency(getBaseContext(),df.format(balance));
            currentBalance.setText(balanceString);
            // A balance of exactly zero gets the default colour.
            if(balance>0)
            {
                currentBalance.setTextColor(context.getResources().getColor(R.color.credit));
            }
            else if(balance<0)
            {
                currentBalance.setTextColor(context.getResources().getColor(R.color.debit));
            }
            else
            {
                currentBalance.setTextColor(new TextView(context).getTextColors());
            }
        
        
        // This listener is set on every summary update, and setting it again replaces the earlier
        // one.
        TextView summaryTitle =  (TextView) findViewById(R.id.summary_icon);

        summaryTitle.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {        
                Intent newActivity= new Intent(getBaseContext(),QuickSummary.class);
                startActivity(newActivity);
                                
            }
        });
    }


    /**
     * Acts only when both shortcut extras are present and non-null. The item name is compared with
     * the localized revenue, expenditure, tools and notes strings, so a name matching none of them
     * launches nothing. Each target is passed SHORTCUT_SOURCE_NAME set to SHORTCUT_SOURCE_VALUE.
     */
    void shortcutCheck() {

        Intent intent = getIntent();
        String toLaunch = null;
        Resources res = getResources();
        if (intent.hasExtra(Utils.SHORTCUT_SOURCE_NAME) &&
                intent.getStringExtra(Utils.SHORTCUT_SOURCE_NAME) != null) {
            if (intent.hasExtra(Utils.SHORTCUT_ITEM_NAME) &&
                    intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME) != null) {
                toLaunch = intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME);
                // Example: an item name equal to the revenue string opens PaymentsList with the
                // credit type, then finishes this activity.
                if (toLaunch.equals(res.getString(R.string.revenue))) {
                    Intent i = new Intent(context, PaymentsList.class);
                    i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT+"");
                    i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(i);
                    finish();
                }
                else if (toLaunch.equals(res.getString(R.string.expenditure))) {
                    Intent i = new Intent(context, PaymentsList.class);
                    i.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT+"");
                    i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(i);
                    finish();
                }
                else if (toLaunch.equals(res.getString(R.string.tools))) {
                    Intent i = new Intent(context, Tools.class);
                    i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(i);
                    finish();
                }
                else if (toLaunch.equals(res.getString(R.string.notes))) {
                    Intent i = new Intent(context, NotesList.class);
                    i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(i);
                    finish();
                }
            }
            // Both extras are removed from the stored intent whenever the source extra is present,
            // so a later loadContent from onResume does not forward the same shortcut again.
            intent.removeExtra(Utils.SHORTCUT_SOURCE_NAME);
            intent.removeExtra(Utils.SHORTCUT_ITEM_NAME);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in shortcutCheck return this new launch; without it, the
        // original intent's extras would be checked.
        setIntent(intent);
        
        // While the password dialog is up, the new intent is only stored. Its shortcut is acted on
        // by the loadContent that follows a correct password.
        if(!isPasswordDialogVisible)
        {
            loadContent();
        }
    }
}
