/*
 * Lets the user create or edit a budget tied to one account, category or contact, with an amount,
 * a duration, a notify flag and a description. onCreate builds the two spinners. When the
 * launching intent carries an "_id" extra that matches a row, onCreate loads that budget and
 * switches to update mode; otherwise the form starts as a new account budget. budgetType and the
 * three id fields are the shared state: the type spinner resets them, the list dialogs fill them,
 * and saveBudget or updateBudget check them and write them through the content resolver. In update
 * mode an overflow popup and the options menu offer delete, a transaction view and a prefilled
 * AddPayment screen.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.ContactsList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.ViewTransaction;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * The OnItemClickListener this class implements serves only the overflow popup list, which
 * popupWindowMenu registers with setOnItemClickListener(this); the three picker dialogs use their
 * own anonymous listeners.
 */
public class AddBudget extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Shows the name of the chosen account, category or contact. Save and update never read its
     * text; they use the matching id field, so only the id matters for what is stored.
     */
    EditText typeName;
    EditText amount;
    EditText budget_description;
    Spinner budgetTypeSpinner;
    Spinner budgetDurationSpinner;
    CheckBox notify;
    TextView notifyTextView;
    Button save;
    Button cancel;
    /**
     * Set only once a row matching the "_id" extra has been loaded. It picks updateBudget over
     * saveBudget and changes the save button label. It also gates the overflow popup and the
     * options menu, whose actions all need budgetId.
     */
    boolean is_update = false;
    /**
     * Set together with is_update so the type spinner listener ignores the one selection callback
     * the Spinner delivers for the loaded selection, which would otherwise blank the loaded name
     * and ids.
     */
    boolean isFirstUpdate = false;
    /**
     * Zero means nothing has been picked. Save and update reject a zero id for whichever type is
     * active, so a picker dialog must set the id before the form can be saved.
     */
    long accountId = 0;
    long contactId = 0;
    long categoryId = 0;
    long budgetId = 0;
    /**
     * Decides which id is written as Budget.TYPE_ID, which picker showList opens, and which
     * payment extra the menus pass to AddPayment.
     */
    int budgetType = Utils.BUDGET_TYPE_ACCOUNT;
    int budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
    /**
     * Each lookup in onCreate and each opening of a picker dialog replaces these cursors. The
     * dialog click listeners read the field, so they always scan the cursor from the most recent
     * query.
     */
    Cursor allAccountsCursor;
    Cursor allCategoriesCursor;
    Cursor allContactsCursor;

    ImageView amountIcon;
    ImageView typeListIcon;
    TextView typeNameTextview;

    Context context;

    private Resources resources;
    /**
     * Holds the default locale's decimal separator as a one-character string. Amounts are shown
     * with it and turned back into "." before parsing, storing or sending them to the calculator.
     */
    String decimalSeparator = "";
    /**
     * Pop up window
     * */
    PopupWindow popupWindowMenu;
    /**
     * Each entry has the form "label::resourceId". It must be filled before popupWindowMenu() is
     * called, because that method builds its adapter from this array.
     */
    String[] popUpContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_budget);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.budget);
        Intent intent = getIntent();
        // Later queries, updates and deletes build their URIs from getIntent().getData(), so a
        // caller that sends no data gets the budget content URI as the base.
        if (intent.getData() == null) {
            intent.setData(Budget.CONTENT_URI);
        }

        context = this;
        resources = this.getResources();
        // A new DecimalFormatSymbols uses the default locale. Under a locale that writes decimals
        // with a comma, the separator is ",", so 12.5 is shown as "12,5".
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalSeparator = "" + decimalFormatSymbols.getDecimalSeparator();

        // Initialize the controls
        typeName = (EditText) findViewById(R.id.type_id);
        typeListIcon = (ImageView) findViewById(R.id.type_list_icon);

        // Tapping the name field or its icon opens the picker for the current budgetType, since
        // showList dispatches on that field.
        typeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showList();
            }
        });
        typeListIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showList();
            }
        });

        amount = (EditText) findViewById(R.id.amount);
        amountIcon = (ImageView) findViewById(R.id.amount_icon);
        amountIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCalculator();
            }
        });

        budget_description = (EditText) findViewById(R.id.budget_description);
        budgetTypeSpinner = (Spinner) findViewById(R.id.type);
        // The order here fixes the spinner positions that the rest of the class relies on: 0 is
        // account, 1 is category and 2 is contact.
        ArrayList<String> typeArray = new ArrayList<String>();
        typeArray.add(resources.getString(R.string.account));
        typeArray.add(resources.getString(R.string.category));
        typeArray.add(resources.getString(R.string.contact));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeArray);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetTypeSpinner.setAdapter(typeAdapter);
        typeNameTextview = (TextView) findViewById(R.id.type_id_textview);

        budgetDurationSpinner = (Spinner) findViewById(R.id.budget_duration);
        // Positions are 0 daily, 1 weekly, 2 monthly and 3 yearly. Both the loading code and the
        // Budget.DURATION extra map stored values onto these indexes.
        ArrayList<String> durationArray = new ArrayList<String>();
        durationArray.add(resources.getString(R.string.budget_duration_daily));
        durationArray.add(resources.getString(R.string.budget_duration_weekly));
        durationArray.add(resources.getString(R.string.budget_duration_monthly));
        durationArray.add(resources.getString(R.string.budget_duration_yearly));
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, durationArray);
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetDurationSpinner.setAdapter(durationAdapter);
        // Position 2 is monthly, which matches the initial value of budgetDuration for a new
        // budget.
        budgetDurationSpinner.setSelection(2);

        //Notify Text view
        notify = (CheckBox) findViewById(R.id.notify);
        notifyTextView = (TextView) findViewById(R.id.notify_textview);

        // Tapping the label flips the checkbox, so the label works as a larger touch target.
        notifyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(notify.isChecked()){
                    notify.setChecked(false);
                } else {
                    notify.setChecked(true);
                }
            }
        });

        // Save and cancel buttons actions
        save = (Button) findViewById(R.id.save);
        cancel = (Button) findViewById(R.id.cancel);

        // An "_id" extra asks for an existing budget. The id goes in as a selection argument, and
        // managedQuery ties the cursor to the activity lifecycle.
        if (intent.hasExtra("_id")) {
            String ID = getIntent().getStringExtra("_id");
            String[] BUDGET_PROJ = { "_id", Budget.TYPE,
                    Budget.TYPE_ID, Budget.AMOUNT, Budget.AMOUNT_LIMIT,
                    Budget.DURATION, Budget.CUSTOM_DATE, Budget.NOTIFY,
                    Budget.BUDGET_DESCRIPTION };

            String condition = "_id = ?";
            Cursor budgetCursor = managedQuery(getIntent().getData(),
                    BUDGET_PROJ, condition, new String[] { String.valueOf(ID) },
                    Budget.DEFAULT_SORT_ORDER);

            // Only a found row switches the screen to update mode. The rest of this block copies
            // each column into the matching control.
            if (budgetCursor.getCount() > 0) {
                budgetCursor.moveToFirst();
                is_update = true;
                isFirstUpdate = true;

                budgetId = budgetCursor.getLong(budgetCursor
                        .getColumnIndex("_id"));
                budgetType = budgetCursor.getInt(budgetCursor
                        .getColumnIndex(Budget.TYPE));
                budgetDuration = budgetCursor.getInt(budgetCursor
                        .getColumnIndex(Budget.DURATION));

                // Each branch selects the spinner index matching typeArray, sets the label and
                // icon, and then looks up the linked item's name by its stored id.
                if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                    budgetTypeSpinner.setSelection(0);
                    typeNameTextview.setText(R.string.account_name);
                    typeListIcon.setImageResource(R.drawable.accounts_icon);

                    accountId = budgetCursor.getLong(budgetCursor
                            .getColumnIndex(Budget.TYPE_ID));
                    // The query is already limited to one _id, and the loop re-checks the id
                    // before showing the name. If that account no longer exists the cursor is
                    // empty, the loop runs zero times, the name stays blank and accountId keeps
                    // the stored id.
                    String where = "_id = " + accountId;
                    allAccountsCursor = managedQuery(Account.CONTENT_URI,
                            AccountsList.PROJECTION, where, null,
                            Account.DEFAULT_SORT_ORDER);
                    allAccountsCursor.moveToFirst();
                    for (int i = 0; i < allAccountsCursor.getCount(); i++) {
                        long accId = allAccountsCursor
                                .getLong(allAccountsCursor
                                        .getColumnIndex("_id"));
                        if (accountId == accId) {
                            typeName.setText(allAccountsCursor
                                    .getString(allAccountsCursor
                                            .getColumnIndex(Account.ACCOUNT_NAME)));
                            accountId = accId;
                            break;
                        }
                        allAccountsCursor.moveToNext();
                    }

                } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                    budgetTypeSpinner.setSelection(1);
                    typeNameTextview.setText(R.string.category);
                    typeListIcon.setImageResource(R.drawable.category_icon);

                    categoryId = budgetCursor.getLong(budgetCursor
                            .getColumnIndex(Budget.TYPE_ID));
                    // Only global or expenditure categories are looked up. A stored category of
                    // any other type finds no row, so its name stays blank while categoryId holds
                    // the stored id.
                    String where = " ( " + Category.CATERGORY_TYPE + " = "
                            + Utils.CATEGORY_TYPE_GLOBAL + "  OR  "
                            + Category.CATERGORY_TYPE + " = "
                            + Utils.CATEGORY_TYPE_EXPENDITURE + " ) AND _id = "
                            + categoryId;

                    allCategoriesCursor = managedQuery(Category.CONTENT_URI,
                            CategoryList.PROJECTION, where, null,
                            Category.DEFAULT_SORT_ORDER);
                    allCategoriesCursor.moveToFirst();
                    for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
                        long catId = allCategoriesCursor
                                .getLong(allCategoriesCursor
                                        .getColumnIndex("_id"));
                        if (categoryId == catId) {
                            typeName.setText(allCategoriesCursor
                                    .getString(allCategoriesCursor
                                            .getColumnIndex(Category.CATERGORY_NAME)));
                            break;
                        }
                        allCategoriesCursor.moveToNext();
                    }
                } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                    budgetTypeSpinner.setSelection(2);
                    typeNameTextview.setText(R.string.contact);
                    typeListIcon.setImageResource(R.drawable.contact_icon);

                    contactId = budgetCursor.getLong(budgetCursor
                            .getColumnIndex(Budget.TYPE_ID));
                    String where = "_id = " + contactId;
                    allContactsCursor = managedQuery(Contact.CONTENT_URI,
                            ContactsList.PROJECTION, where, null,
                            Contact.DEFAULT_SORT_ORDER);
                    allContactsCursor.moveToFirst();
                    for (int i = 0; i < allContactsCursor.getCount(); i++) {
                        long conId = allContactsCursor
                                .getLong(allContactsCursor
                                        .getColumnIndex("_id"));
                        if (contactId == conId) {
                            typeName.setText(allContactsCursor
                                    .getString(allContactsCursor
                                            .getColumnIndex(Contact.CONTACT_NAME)));
                            contactId = conId;
                            break;
                        }
                        allContactsCursor.moveToNext();
                    }
                }

                // Maps the stored duration constant back to its spinner index. A value matching
                // none of the four constants leaves the spinner on monthly, set earlier.
                if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {
                    budgetDurationSpinner.setSelection(0);

                } else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
                    budgetDurationSpinner.setSelection(1);

                } else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
                    budgetDurationSpinner.setSelection(2);

                } else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
                    budgetDurationSpinner.setSelection(3);
                }

                // The value is rounded by Preferences and then shown with the locale separator.
                // For example, if rounding gives "150.50" and the separator is ",", the field
                // shows "150,50".
                double amountValue = budgetCursor.getDouble(budgetCursor
                        .getColumnIndex(Payment.AMOUNT));
                String amountString = Preferences.getRoundOffAmount(amountValue+"");
                amountString = amountString.replace(".", decimalSeparator);
                amount.setText(amountString);

                budget_description.setText(budgetCursor.getString(budgetCursor
                        .getColumnIndex(Budget.BUDGET_DESCRIPTION)));
                // Only Utils.BUDGET_NOTIFY_TRUE ticks the box; any other stored value leaves it
                // unticked.
                int is_checked = budgetCursor.getInt(budgetCursor
                        .getColumnIndex(Budget.NOTIFY));
                if (is_checked == Utils.BUDGET_NOTIFY_TRUE) {
                    notify.setChecked(true);
                } else {
                    notify.setChecked(false);
                }
            }

        } else {
            // For a new budget the form starts on account type with an empty name, matching the
            // field defaults.
            budgetType = Utils.BUDGET_TYPE_ACCOUNT;
            budgetTypeSpinner.setSelection(0);
            typeNameTextview.setText(R.string.account_name);
            typeListIcon.setImageResource(R.drawable.accounts_icon);
            typeName.setText("");
        }

        budgetTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView,
                            View selectedItemView, int position, long id) {
                        // In update mode, the first callback after the listener is attached is the
                        // Spinner reporting the loaded selection. It is consumed here by clearing
                        // the flag, so later user changes go through the reset below. In add mode
                        // the flag is already false, so that first callback runs the account
                        // branch.
                        if (!isFirstUpdate) {
                            String selectedType = budgetTypeSpinner.getSelectedItem()
                                    .toString();
                            // The type is found by comparing the shown label with the resource
                            // strings, so the three labels must stay distinct for the branches to
                            // tell them apart.
                            if (selectedType.equals(resources
                                    .getString(R.string.account))) {
                                budgetType = Utils.BUDGET_TYPE_ACCOUNT;
                                typeNameTextview.setText(R.string.account_name);
                                typeListIcon
                                        .setImageResource(R.drawable.accounts_icon);
                                typeName.setText("");

                            } else if (selectedType.equals(resources
                                    .getString(R.string.category))) {
                                // Switching type blanks the name and zeroes all three ids, so a
                                // stale id from another type cannot be saved under the new type.
                                budgetType = Utils.BUDGET_TYPE_CATEGORY;
                                typeNameTextview.setText(R.string.category);
                                typeListIcon
                                        .setImageResource(R.drawable.category_icon);

                                typeName.setText("");
                                accountId = 0;
                                categoryId = 0;
                                contactId = 0;
                            } else if (selectedType.equals(resources
                                    .getString(R.string.contact))) {
                                budgetType = Utils.BUDGET_TYPE_CONTACT;
                                typeNameTextview.setText(R.string.contact);
                                typeListIcon
                                        .setImageResource(R.drawable.contact_icon);

                                typeName.setText("");
                                accountId = 0;
                                categoryId = 0;
                                contactId = 0;
                            } else {
                                // This fallback runs if the label matches none of the three
                                // strings. It forces account type and clears the ids so the form
                                // stays consistent.
                                budgetTypeSpinner
                                        .setSelection(0);
                                budgetType = Utils.BUDGET_TYPE_ACCOUNT;
                                typeNameTextview.setText(R.string.account_name);
                                typeName.setText("");

                                accountId = 0;
                                categoryId = 0;
                                contactId = 0;
                            }
                        } else {
                            isFirstUpdate = false;
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        // The duration extra must be a String holding one of the duration constants. It is parsed
        // into a local that shadows the field, so only the spinner changes, and saving reads the
        // spinner. A value that is not numeric is ignored by the empty catch. This block runs
        // after loading, so in update mode it overrides the stored duration.
        if (intent.hasExtra(Budget.DURATION)) {
            try {
                int budgetDuration = Integer.parseInt(intent
                        .getStringExtra(Budget.DURATION));
                if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {
                    budgetDurationSpinner.setSelection(0);

                } else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
                    budgetDurationSpinner
                            .setSelection(1);

                } else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
                    budgetDurationSpinner
                            .setSelection(2);

                } else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
                    budgetDurationSpinner
                            .setSelection(3);
                }
            } catch (Exception e) {
            }

        }
        if (is_update) {
            save.setText(R.string.update);
        }

        // The screen closes only when the save or update reports success. A failed check shows a
        // toast and leaves the form open for correction.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_update) {
                    if (updateBudget()) {
                        finish();
                    }
                } else if (saveBudget()) {
                    finish();
                }
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView homeIcon = (TextView) findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to MainActivity; the clear-task and new-task flags drop this screen and
                // anything stacked above it.
                Intent intent = new Intent(getBaseContext(),
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });


        // The popup is built only for an existing budget, because delete and view transactions
        // both act on budgetId.
        if(is_update){
            /**
             * Popup window on right top corner to edit list item
             */
            List<String> menuList = new ArrayList<String>();
            // The string resource id follows the "::" so menuAdapter can show the text and tag the
            // row with the id. onItemClick then parses that tag and compares it with the R.string
            // constants.
            menuList.add(getString(R.string.add_expenditure) +"::"+R.string.add_expenditure);
            menuList.add(getString(R.string.menu_view_trans) +"::"+R.string.menu_view_trans);
            menuList.add(getString(R.string.menu_delete) +"::"+R.string.menu_delete);

            // popUpContents must be filled before popupWindowMenu() builds its adapter from it.
            popUpContents = new String[menuList.size()];
            menuList.toArray(popUpContents);

            // initialize pop up window
            popupWindowMenu = popupWindowMenu();

            // button on click event
            TextView moreButton = (TextView) findViewById(R.id.account_transfer);
            moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Shows the popup under the overflow button, shifted one pixel to the left.
                    popupWindowMenu.showAsDropDown(v, -1, 0);
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and reinflated each time it is prepared, so items do not pile up
        // across repeated openings.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.type_options_menu, menu);

        // Adds any activities that handle CATEGORY_ALTERNATIVE for this screen's data URI as extra
        // menu entries.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
                this, NotesList.class), null, intent, 0, null);
        // A new budget has no id to act on, so in add mode everything just added is removed again
        // and the menu is empty.
        if (!is_update) {
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent expenditureIntent, revenueIntent, vIntent;
        switch (item.getItemId()) {
        case R.id.menu_delete:
            // Deletes the row at the base data URI plus budgetId and closes the screen.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(),
                    budgetId);
            getContentResolver().delete(uri, null, null);
            finish();
            break;

        case R.id.menu_addrevenue:
            // Opens AddPayment as a credit. The id for the active budget type is passed as a
            // string under the matching payment key, so the new payment starts linked to the same
            // item.
            revenueIntent = new Intent(getBaseContext(), AddPayment.class);
            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                revenueIntent.putExtra(Payment.ACCOUNT_ID, accountId + "");
            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                revenueIntent.putExtra(Payment.CATERGORY_ID, categoryId + "");
            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                revenueIntent.putExtra(Payment.CONTACT_ID, contactId + "");
            }
            revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
            startActivity(revenueIntent);
            break;

        case R.id.menu_addexpenditure:
            // Does the same as the revenue case but marks the payment as a debit.
            expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                expenditureIntent.putExtra(Payment.ACCOUNT_ID, accountId + "");
            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                expenditureIntent.putExtra(Payment.CATERGORY_ID, categoryId + "");
            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                expenditureIntent.putExtra(Payment.CONTACT_ID, contactId + "");
            }
            expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
            startActivity(expenditureIntent);
            break;
        case R.id.menu_view_trans:
            vIntent = new Intent(getBaseContext(), ViewTransaction.class);
            // ViewTransaction receives budgetId as a string under the Budget.TYPE key.
            vIntent.putExtra(Budget.TYPE, budgetId + "");
            startActivity(vIntent);
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks every handled item as consumed; unhandled ones were already passed
        // to the superclass.
        return true;
    }

    /**
     * Opens the calculator with the current amount converted to a "." decimal. An empty field
     * sends no amount, so the calculator starts without one.
     */
    private void showCalculator() {
        Intent intent = new Intent(context, Calculator.class);
        intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
        if (amount.getText().toString().length() > 0) {
            intent.putExtra(Payment.AMOUNT, amount.getText().toString()
                    .replace(decimalSeparator, "."));
        }
        startActivityForResult(intent, Utils.CALC_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must match before the extras are read. The
        // returned value is converted to the locale separator, so "12.5" becomes "12,5" under a
        // comma locale.
        if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
            String value = (String) data.getExtras().get(Utils.CALC_VALUE);
            amount.setText(value.replace(".", decimalSeparator));
        }
    }

    /**
     * Opens the picker for the current type. If budgetType holds no known constant, the form is
     * reset to account type and the accounts picker is shown.
     */
    protected void showList() {
        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            showAccountsList();
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            showCategoriesList();
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            showContactsList();
        } else {
            budgetTypeSpinner.setSelection(0);
            budgetType = Utils.BUDGET_TYPE_ACCOUNT;
            typeNameTextview.setText(R.string.account_name);
            showAccountsList();
        }
    }

    /**
     * Each call builds a new dialog and runs a new query that replaces allContactsCursor. Picking
     * a row sets contactId and the shown name, then closes the dialog.
     */
    protected void showContactsList() {
        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button,
                (ViewGroup) findViewById(R.id.list_layout));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView listView = (ListView) layout.findViewById(R.id.list);
        String[] DATA = { Contact.CONTACT_NAME };
        String where = null;
        // A null selection lists every contact, in the provider's default sort order.
        allContactsCursor = managedQuery(Contact.CONTENT_URI,
                ContactsList.PROJECTION, where, null,
                Contact.DEFAULT_SORT_ORDER);
        allContactsCursor.moveToFirst();
        SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this,
                R.layout.list_item, allContactsCursor, DATA, new int[] {
                        android.R.id.text1, android.R.id.text2 });
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable list_divider = new ColorDrawable(getResources()
                .getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
                // The id argument is the row id the cursor adapter reports, which comes from the
                // _id column. The loop scans for the row with that id to read its name. For
                // example, tapping a row whose _id is 7 shows that contact's name and sets
                // contactId to 7.
                allContactsCursor.moveToFirst();
                for (int i = 0; i < allContactsCursor.getCount(); i++) {
                    long conId = allContactsCursor.getLong(allContactsCursor
                            .getColumnIndex("_id"));
                    if (id == conId) {
                        typeName.setText(allContactsCursor
                                .getString(allContactsCursor
                                        .getColumnIndex(Contact.CONTACT_NAME)));
                        contactId = conId;
                        break;
                    }
                    allContactsCursor.moveToNext();
                }
                // The dialog closes even if no row matched, and in that case contactId keeps its
                // previous value.
                dialog.dismiss();
            }
        });

        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(R.string.contact);
        Button addNew = (Button) layout.findViewById(R.id.add_to_list);
        addNew.setText(R.string.add_contact);
        // Opens the add-contact screen with startActivity, not for a result; the dialog stays open
        // behind it.
        addNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AddContact.class);
                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * This mirrors showContactsList for categories, so a change to one picker's flow is likely
     * needed in the other two as well.
     */
    protected void showCategoriesList() {
        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button,
                (ViewGroup) findViewById(R.id.list_layout));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView listView = (ListView) layout.findViewById(R.id.list);
        String[] DATA = { Category.CATERGORY_NAME };
        // Uses the same global-or-expenditure filter as the lookup in onCreate, but without the
        // _id clause, so only those category types can be picked.
        String where = Category.CATERGORY_TYPE + " = "
                + Utils.CATEGORY_TYPE_GLOBAL + "  OR  "
                + Category.CATERGORY_TYPE + " = "
                + Utils.CATEGORY_TYPE_EXPENDITURE;
        allCategoriesCursor = managedQuery(Category.CONTENT_URI,
                CategoryList.PROJECTION, where, null,
                Category.DEFAULT_SORT_ORDER);
        allCategoriesCursor.moveToFirst();
        SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this,
                R.layout.list_item, allCategoriesCursor, DATA, new int[] {
                        android.R.id.text1, android.R.id.text2 });
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable list_divider = new ColorDrawable(getResources()
                .getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
                // Scans the cursor for the tapped row's _id to read the category name and store
                // categoryId, as the contact picker does.
                allCategoriesCursor.moveToFirst();
                for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
                    long catId = allCategoriesCursor
                            .getLong(allCategoriesCursor
                                    .getColumnIndex("_id"));
                    if (id == catId) {
                        typeName.setText(allCategoriesCursor
                                .getString(allCategoriesCursor
                                        .getColumnIndex(Category.CATERGORY_NAME)));
                        categoryId = catId;
                        break;
                    }
                    allCategoriesCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(R.string.category);
        Button addNew = (Button) layout.findViewById(R.id.add_to_list);
        addNew.setText(R.string.add_category);
        addNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AddCategory.class);
                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * This mirrors the other two pickers for accounts; a null selection lists every account.
     */
    protected void showAccountsList() {
        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_without_header_button,
                (ViewGroup) findViewById(R.id.list_layout));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        final Dialog dialog = builder.create();

        ListView listView = (ListView) layout.findViewById(R.id.list);
        String[] DATA = { Account.ACCOUNT_NAME };
        int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
        allAccountsCursor = managedQuery(Account.CONTENT_URI,
                AccountsList.PROJECTION, null, null,
                Account.DEFAULT_SORT_ORDER);
        allAccountsCursor.moveToFirst();
        SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this,
                R.layout.list_item, allAccountsCursor, DATA, viewIDs);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable list_divider = new ColorDrawable(getResources()
                .getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
                // Scans the cursor for the tapped row's _id, then stores accountId and shows the
                // account name.
                allAccountsCursor.moveToFirst();
                for (int i = 0; i < allAccountsCursor.getCount(); i++) {
                    long accId = allAccountsCursor.getLong(allAccountsCursor
                            .getColumnIndex("_id"));
                    if (id == accId) {
                        // Show the name of the selected account
                        typeName.setText(allAccountsCursor
                                .getString(allAccountsCursor
                                        .getColumnIndex(Account.ACCOUNT_NAME)));
                        accountId = accId;
                        break;
                    }
                    allAccountsCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        // Initialize title and add button then set the texts of them both
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(R.string.accounts);
        Button addNew = (Button) layout.findViewById(R.id.add_to_list);
        addNew.setText(R.string.add_account);
        // Set the onClick listener for the add button of the dialog
        addNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAccount.class);
                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Save Budget
     * @return boolean
     */
    boolean saveBudget() {
        // Returns true only after a row has been inserted. Each failed check shows a toast and
        // returns false with nothing written.
        boolean isSaved = false;
        // The check order is: a nonzero id for the active type, then a non-empty amount, then a
        // parsable amount, then an amount of at least 1.
        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT && accountId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_account, Toast.LENGTH_SHORT).show();

        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY && categoryId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_category, Toast.LENGTH_SHORT).show();

        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT && contactId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_contact, Toast.LENGTH_SHORT).show();

        } else {
            DateSerializer today = new DateSerializer();
            ContentValues values = new ContentValues();
            values.put(Budget.TYPE, budgetType + "");

            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                values.put(Budget.TYPE_ID, accountId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                values.put(Budget.TYPE_ID, categoryId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                values.put(Budget.TYPE_ID, contactId + "");
            }

            // The duration is matched by spinner label against the resource strings. If no label
            // matches, monthly is stored.
            String budgetDuration = budgetDurationSpinner.getSelectedItem()
                    .toString();
            if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_daily))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_weekly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_monthly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_yearly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);

            } else {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
            }

            String amountString = amount.getText().toString();
            // A blank or whitespace-only amount stops the save here with the amount-empty toast.
            if (amountString.trim().equals("")) {
                Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();

            } else {
                // Converts the locale separator back to "." before parsing and storing. For
                // example, "1.234,5" in a comma locale becomes "1.234.5", which fails parsing and
                // is rejected.
                amountString = amountString.replace(decimalSeparator, ".");
                try {
                    double value = Double.parseDouble(amountString);
                    // Amounts below 1 are rejected. For example, "0.5" fails here while "1"
                    // passes. The stored value is the text with "." as separator, not the parsed
                    // double, so "12.50" is stored as "12.50".
                    if (value < 1) {
                        Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    values.put(Budget.AMOUNT, amountString);

                } catch (Exception e) {
                    Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (notify.isChecked()) {
                    values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);

                } else {
                    values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
                }

                values.put(Payment.DESCRIPTION, budget_description.getText()
                        .toString());
                // The created date is set only on insert, from a new DateSerializer built at save
                // time.
                values.put(Payment.CREATED_DATE, today.getSerializedDate());
                getContentResolver().insert(Budget.CONTENT_URI, values);
                Toast.makeText(getBaseContext(), R.string.budget_added, Toast.LENGTH_SHORT).show();
                isSaved = true;
            }
        }
        return isSaved;
    }

    /**
     * Update Budget
     * @return boolean
     */
    boolean updateBudget() {
        // Runs the same checks and builds the same values as saveBudget. The difference is that it
        // writes to the existing row identified by budgetId.
        boolean isSaved = false;
        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT && accountId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_account, Toast.LENGTH_SHORT).show();

        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY && categoryId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_category, Toast.LENGTH_SHORT).show();

        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT && contactId == 0) {
            Toast.makeText(getBaseContext(), R.string.invalid_contact, Toast.LENGTH_SHORT).show();

        } else {
            ContentValues values = new ContentValues();
            values.put(Budget.TYPE, budgetType + "");

            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                values.put(Budget.TYPE_ID, accountId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                values.put(Budget.TYPE_ID, categoryId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                values.put(Budget.TYPE_ID, contactId + "");
            }

            String budgetDuration = budgetDurationSpinner.getSelectedItem()
                    .toString();
            if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_daily))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_weekly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_monthly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);

            } else if (budgetDuration.equals(resources
                    .getString(R.string.budget_duration_yearly))) {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);

            } else {
                values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
            }

            String amountString = amount.getText().toString();
            if (amountString.trim().equals("")) {
                Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();

            } else {
                amountString = amountString.replace(decimalSeparator, ".");
                try {
                    double value = Double.parseDouble(amountString);
                    // Uses the same lower limit of 1 as saveBudget, so an edit cannot lower a
                    // budget below what a new one allows.
                    if (value < 1) {
                        Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    values.put(Budget.AMOUNT, amountString);

                } catch (Exception e) {
                    Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (notify.isChecked()) {
                    values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);

                } else {
                    values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
                }

                values.put(Payment.DESCRIPTION, budget_description.getText()
                        .toString());
                // The created date is left out, so the budget keeps the date it was created.
                Uri uri = ContentUris.withAppendedId(getIntent().getData(),
                        budgetId);
                // The row is addressed by appending budgetId to the intent's data URI, the same
                // base that delete uses.
                getContentResolver().update(uri, values, null, null);
                Toast.makeText(getBaseContext(), R.string.budget_updated, Toast.LENGTH_SHORT).show();
                isSaved = true;
            }
        }
        return isSaved;
    }

    /********* function to call pop up window ****************/
    public PopupWindow popupWindowMenu() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewMenu = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewMenu.setAdapter(menuAdapter(popUpContents));

        // Turns off the scrolling cache for the popup list.
        listViewMenu.setScrollingCacheEnabled(false);

        // set the item click listener
        listViewMenu.setOnItemClickListener(this);

        // some other visual setting
        popupWindow.setFocusable(true);
        // Width comes from Utils.GetPixelsFromDips for 190; height follows the content.
        popupWindow.setWidth(Utils.GetPixelsFromDips(190,getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);

        // The caller keeps this in popupWindowMenu. onItemClick dismisses it through that field,
        // so it must be assigned before the popup can be shown.
        return popupWindow;
    }

    /*************** adapter for the pop up window items ***********/
    private ArrayAdapter<String> menuAdapter(String menuArray[]) {
        // Overrides getView to build a fresh TextView for each row and ignores convertView; the
        // popup has only three rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1,
                menuArray) {

            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                // Splits the entry at "::". The first part is the shown text and the second is the
                // resource id. An entry without "::" would make itemArr[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] itemArr = getItem(position).split("::");
                String text = itemArr[0];
                String id = itemArr[1];
                // Initialize a TextView for pop up window item
                TextView listItem = new TextView(AddBudget.this);
                listItem.setText(text);
                // The tag holds the resource id as a string; onItemClick reads it back to choose
                // the action.
                listItem.setTag(id);
                listItem.setTextSize(20f);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);
                return listItem;
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {

        // get the context and this activity to access variables
        Context mContext = v.getContext();
        // The cast works because each popup row is a TextView created with AddBudget.this as its
        // context.
        AddBudget activity = ((AddBudget) mContext);

        // add some animation when a list item was clicked
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        // A 10 ms fade gives brief feedback on the tapped row before the popup closes.
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);

        // dismiss the pop up
        activity.popupWindowMenu.dismiss();

        Intent expenditureIntent, revenueIntent, vIntent;

        // get the tag of the selected item
        String selectedItemTag = ((TextView) v).getTag().toString();
        // The tag is parsed back to the int resource id and matched against the R.string constants
        // used when the entries were built.
        int id = Integer.parseInt(selectedItemTag);

        if(id == R.string.menu_delete) {
            // Deletes the current budget by its id and closes the screen, as the options menu
            // delete does.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
            getContentResolver().delete(uri, null, null);
            finish();
        } else if(id == R.string.menu_view_trans){
            vIntent = new Intent(getBaseContext(), ViewTransaction.class);
            // Opens ViewTransaction with budgetId as a string under the Budget.TYPE key.
            vIntent.putExtra(Budget.TYPE, budgetId + "");
            startActivity(vIntent);

        } else if(id == R.string.add_revenue) {
            revenueIntent = new Intent(getBaseContext(), AddPayment.class);
            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                revenueIntent.putExtra(Payment.ACCOUNT_ID, accountId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                revenueIntent.putExtra(Payment.CATERGORY_ID, categoryId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                revenueIntent.putExtra(Payment.CONTACT_ID, contactId + "");
            }
            revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
            startActivity(revenueIntent);

        } else if(id == R.string.add_expenditure){
            // Starts AddPayment as a debit, prefilled with the id for the active budget type.
            expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
            if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                expenditureIntent.putExtra(Payment.ACCOUNT_ID, accountId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                expenditureIntent.putExtra(Payment.CATERGORY_ID, categoryId + "");

            } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                expenditureIntent.putExtra(Payment.CONTACT_ID, contactId + "");
            }
            expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
            startActivity(expenditureIntent);
        }
    }
}
