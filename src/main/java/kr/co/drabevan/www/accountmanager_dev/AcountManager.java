/*
 * Shows accounts kept in the app-private file acList.psykeys, where each line with exactly three
 * tab-separated fields counts as one account: a name, an optional ID and a third value. onCreate
 * and onResume both rebuild the spinner from getAccountsCount and ReadAccountsData. Position 0
 * holds "Select" and the first field of each account follows it. Picking an account stores the
 * second and third fields in strViewKey1 and strViewKey2 and shows them as asterisks. TouchBtnAct
 * reveals them while a button is held down and masks them again on release. onCreate also asks for
 * device admin rights for Ex_DPM when they are not active.
 */
package kr.co.drabevan.www.accountmanager_dev;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AcountManager extends AppCompatActivity {

    /**
     * Used only in onCreate, together with compname, to check and request device admin rights.
     */
    public DevicePolicyManager DPM;
    public ComponentName compname;
    /**
     * Scratch buffer shared by the touch listener and onCreate for building asterisk masks;
     * onItemSelected declares its own local of the same name instead.
     */
    public String tmpString = "";


    /**
     * Values revealed by btnAct1 and btnAct2. With an ID present, strViewKey1 is the ID and
     * strViewKey2 the third field; without one, strViewKey1 holds the third field and strViewKey2
     * keeps its previous value. Both start as "----", which masks to "****".
     */
    public String strViewKey1 = "----";
    public String strViewKey2 = "----";

    /**
     * Shared by btnAct1, btnAct2 and btnAll; btnAll acts on both labels at once.
     */
    private View.OnTouchListener TouchBtnAct = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int action = event.getAction();
            // Pressing shows the plain values in the labels for as long as the finger stays down.
            if(action == MotionEvent.ACTION_DOWN) {
                if(id == R.id.btnAct1){
                    TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
                    lblAct1.setText(strViewKey1);
                }else if(id == R.id.btnAct2){
                    TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);
                    lblAct2.setText(strViewKey2);
                }else if(id == R.id.btnAll){
                    TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
                    lblAct1.setText(strViewKey1);

                    TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);
                    lblAct2.setText(strViewKey2);
                }
            }

            // Releasing replaces each label with one asterisk per character, so "abc12" becomes
            // "*****" and only the length stays visible.
            if(action == MotionEvent.ACTION_UP) {
                if(id == R.id.btnAct1){
                    tmpString = "";
                    for(int i=0;i<strViewKey1.length();i++){
                        tmpString += "*";
                    }

                    TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
                    lblAct1.setText(tmpString);
                }else if(id == R.id.btnAct2){
                    tmpString = "";
                    for(int i=0;i<strViewKey2.length();i++){
                        tmpString += "*";
                    }

                    TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);
                    lblAct2.setText(tmpString);
                }else if(id == R.id.btnAll){
                    tmpString = "";
                    for(int i=0;i<strViewKey1.length();i++){
                        tmpString += "*";
                    }
                    TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
                    lblAct1.setText(tmpString);

                    tmpString = "";
                    for(int i=0;i<strViewKey2.length();i++){
                        tmpString += "*";
                    }
                    TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);
                    lblAct2.setText(tmpString);

                }
            }

            // Returning true consumes the gesture, which keeps the ACTION_UP of the same touch
            // coming to this listener so the value gets masked again.
            return  true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_manager);

        DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Device admin rights are requested for Ex_DPM. If they are already granted,
        // no prompt appears.
        compname = new ComponentName(this, Ex_DPM.class);

        if(!DPM.isAdminActive(compname)){
           Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
           intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compname);
           intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Account Manager");
           // onCreate carries on at once without waiting for the user's answer to the admin
           // prompt.
           startActivityForResult(intent, 0);
        }

        // Placeholder list; the adapter is replaced by the file-based list at the end of onCreate.
        String[] arrAccountList = {"----"};

        final  Spinner AccountSpinner = (Spinner)findViewById(R.id.spAccountList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrAccountList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        AccountSpinner.setAdapter(adapter);
        AccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Button btnAct1 = (Button)findViewById(R.id.btnAct1);
                final Button btnAct2 = (Button)findViewById(R.id.btnAct2);
                final Button btnAll = (Button)findViewById(R.id.btnAll);
                final TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
                final TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);

                // Position 0 is the "Select" entry, so every button and label is hidden until a
                // real account is chosen.
                if(position == 0){
                    btnAct1.setVisibility(View.INVISIBLE);
                    btnAct2.setVisibility(View.INVISIBLE);
                    btnAll.setVisibility(View.INVISIBLE);

                    lblAct1.setVisibility(View.INVISIBLE);
                    lblAct2.setVisibility(View.INVISIBLE);
                }else{
                    // Spinner positions are one ahead of account indices: position 3 reads the
                    // third counted line, index 2.
                    String tmpAccountsData = ReadAccountsData(position-1);
                    String[] tmpElements = tmpAccountsData.split("\t");

                    // An empty second field means no ID: "mail\t\tpw1" splits into ["mail", "",
                    // "pw1"], so only one button, labelled Password, shows the third field.
                    if(tmpElements[1].length() == 0){
                        btnAct1.setVisibility(View.VISIBLE);
                        btnAct1.setText("Password");
                        btnAct2.setVisibility(View.INVISIBLE);
                        btnAll.setVisibility(View.INVISIBLE);
                        lblAct1.setVisibility(View.VISIBLE);
                        lblAct2.setVisibility(View.INVISIBLE);

                        String tmpString = "";
                        // strViewKey2 is left as it was; it is only shown through btnAct2 and
                        // btnAll, which stay hidden in this case.
                        strViewKey1 = tmpElements[2];
                        for(int i=0;i<strViewKey1.length();i++){
                            tmpString += "*";
                        }
                        lblAct1.setText(tmpString);

                    }else{
                        // With an ID, btnAct1 reveals the ID, btnAct2 the third field and btnAll
                        // both together.
                        btnAct1.setVisibility(View.VISIBLE);
                        btnAct1.setText("ID");
                        btnAct2.setVisibility(View.VISIBLE);
                        btnAct2.setText("Password");
                        btnAll.setVisibility(View.VISIBLE);
                        lblAct1.setVisibility(View.VISIBLE);
                        lblAct2.setVisibility(View.VISIBLE);

                        String tmpString = "";
                        strViewKey1 = tmpElements[1];
                        strViewKey2 = tmpElements[2];

                        for(int i=0;i<strViewKey1.length();i++){
                            tmpString += "*";
                        }
                        lblAct1.setText(tmpString);

                        tmpString = "";
                        for(int i=0;i<strViewKey2.length();i++){
                            tmpString += "*";
                        }
                        lblAct2.setText(tmpString);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Button btnAct1 = (Button)findViewById(R.id.btnAct1);
        final Button btnAct2 = (Button)findViewById(R.id.btnAct2);
        final Button btnAll = (Button)findViewById(R.id.btnAll);
        Button btnManage = (Button)findViewById(R.id.btnManage);

        btnManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcountManager.this, manage.class);
                startActivity(intent);
            }
        });

        // Touch listeners rather than click listeners let the value show only between press and
        // release.
        btnAct1.setOnTouchListener(TouchBtnAct);
        btnAct2.setOnTouchListener(TouchBtnAct);
        btnAll.setOnTouchListener(TouchBtnAct);

        // Initial layout matches the single-value case, with the labels masking the "----"
        // defaults as "****" until an account is picked.
        btnAct1.setText("Password");
        tmpString = "";
        for(int i=0;i<strViewKey1.length();i++){
            tmpString += "*";
        }
        TextView lblAct1 = (TextView)findViewById(R.id.lblAct1);
        lblAct1.setText(tmpString);

        tmpString = "";
        for(int i=0;i<strViewKey2.length();i++){
            tmpString += "*";
        }
        TextView lblAct2 = (TextView)findViewById(R.id.lblAct2);
        lblAct2.setText(tmpString);

        btnAct2.setVisibility(View.INVISIBLE);
        lblAct2.setVisibility(View.INVISIBLE);

        btnAll.setVisibility(View.INVISIBLE);


        // Builds "Select" plus one name per counted line; with no file, getAccountsCount returns 0
        // and the spinner holds only "Select".
        arrAccountList = new String[getAccountsCount()+1];
        arrAccountList[0] = "Select";
        // Each iteration rereads the whole file through ReadAccountsData, so the file is read once
        // for the count and once more per account.
        for(int i=0;i<arrAccountList.length-1;i++){
            String strAccountsData = ReadAccountsData(i);
            String[] strElementData = strAccountsData.split("\t");
            arrAccountList[i+1] = strElementData[0];
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrAccountList);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        AccountSpinner.setAdapter(adapter1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the list building from onCreate. onResume also runs right after onCreate, so the
        // spinner reflects the file again each time the activity returns to the foreground, for
        // example after the activity opened by btnManage closes.
        String[] arrAccountList = new String[getAccountsCount()+1];
        arrAccountList[0] = "Select";
        for(int i=0;i<arrAccountList.length-1;i++){
            String strAccountsData = ReadAccountsData(i);
            String[] strElementData = strAccountsData.split("\t");
            arrAccountList[i+1] = strElementData[0];
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrAccountList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner AccountSpinner = (Spinner)findViewById(R.id.spAccountList);
        AccountSpinner.setAdapter(adapter);
    }

    /**
     * Replaces the whole file with AccountsData in UTF-8, since MODE_PRIVATE overwrites rather
     * than appends; a missing file is ignored silently and other I/O errors show a toast.
     */
    private void SaveAccountsData(String AccountsData){
        FileOutputStream fos = null;
        try {
            fos = openFileOutput("acList.psykeys", Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);

            bw.write(AccountsData);
            bw.flush();

            osw.close();
            fos.close();

        }catch (FileNotFoundException fnfe){

        }catch (IOException ioe){
            Toast.makeText(this, ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the raw line of the account at the given zero-based index among lines with exactly
     * three tab-separated fields, skipping any other lines. It returns an empty string for index
     * -1, a missing file or an index past the end. For lines A, junk, B, index 1 returns B.
     */
    private String ReadAccountsData(int AccountIndex){
        String strRet = "";

        String strTmp = "";
        int tmpCount = 0;
        if(AccountIndex != -1) {
            try {
                FileInputStream fis = openFileInput("acList.psykeys");
                InputStreamReader dataIO = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(dataIO);
                String strLine = "";
                // readLine drops line terminators, so each line is rejoined with "\r\n" and split
                // back below; a read error keeps whatever was read so far.
                while ((strLine = br.readLine()) != null) {
                    strTmp += strLine + "\r\n";
                }

                dataIO.close();
                fis.close();
            } catch (FileNotFoundException fnfe) {

            } catch (IOException ioe) {

            }

            // Splitting on "\r\n" drops trailing empty lines; an empty or missing file leaves a
            // single empty string, which fails the three-field test.
            String[] strLines = strTmp.split("\r\n");
            for (int i = 0; i < strLines.length; i++) {
                String[] strElementsTmp = strLines[i].split("\t");
                // split drops trailing empty fields, so "mail\tid\t" yields two parts and is
                // skipped, while a line with a fourth non-empty field is skipped as well.
                if (strElementsTmp.length == 3) {
                    tmpCount += 1;
                    if (AccountIndex == tmpCount - 1) {
                        strRet = strLines[i];
                        break;
                    }
                }
            }
        }

        return strRet;
    }

    /**
     * Counts lines with the same three-field test as ReadAccountsData, so valid indices run from 0
     * to the count minus one; a missing or empty file gives 0.
     */
    private int getAccountsCount(){
        String strTmp = "";
        int tmpCount = 0;

        try {
            FileInputStream fis = openFileInput("acList.psykeys");
            InputStreamReader dataIO = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(dataIO);
            String strLine = "";
            while((strLine = br.readLine()) != null){
                strTmp += strLine + "\r\n";
            }

            dataIO.close();
            fis.close();
        }catch (FileNotFoundException fnfe){

        }catch (IOException ioe){

        }

        String[] strLines = strTmp.split("\r\n");
        for(int i=0;i<strLines.length;i++){
            String[] strElementsTmp = strLines[i].split("\t");
            if(strElementsTmp.length == 3){
                tmpCount += 1;
            }
        }

        return tmpCount;
    }
}
