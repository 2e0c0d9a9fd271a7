/*
 * Lets the user add a new account record or edit an existing one; each record is a label, an
 * optional ID and a password, stored as one tab-separated line in the private file acList.psykeys.
 * The AccountIndex extra picks the mode: -1 adds, and any other value loads that record into the
 * three text boxes. The Make button turns both spinners and the checkbox into arguments for
 * getPwdLength and getPassword, then shows the result in the password box. OK rebuilds the whole
 * file from the records that getAccountsCount and ReadAccountsData find, puts in the edited or new
 * record, and writes it back through SaveAccountsData before closing.
 */
package kr.co.drabevan.www.accountmanager_dev;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.security.SecureRandom;
import java.util.Random;

public class addmodify extends AppCompatActivity {

    private Random random = new SecureRandom();
    /**
     * Position, among counted records, of the account being edited, or -1 for a new one; it is set
     * once from the intent and read by the OK handler to choose between replacing and appending.
     */
    public int AccountIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A missing extra also yields -1, so the screen opens in add mode unless the caller
        // supplies an index.
        AccountIndex = intent.getIntExtra("AccountIndex",-1);

        // View 에 layout xml 적용하기
        setContentView(R.layout.activity_addmodify);

        // Positions in this list are the Mod codes that getPassword switches on: 0 adds nothing, 1
        // letters and digits, 2 letters only, 3 digits only, and 4 special characters, letters and
        // digits.
        String[] arrPwdTypeList = {"MANUAL", "RANDOM(A + 1)", "RANDOM(A)", "RANDOM(1)", "RANDOM(@ + A + 1)"};
        //입력한 글에 대한 비밀번호 생성옵션을 보여주는 스피너
        final Spinner PwdTypeSpinner = (Spinner)findViewById(R.id.spPwdType);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrPwdTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        PwdTypeSpinner.setAdapter(adapter);
        PwdTypeSpinner.setSelection(1);

        // Positions 0 to 11 give fixed lengths 1 to 12, and positions 12 to 15 give random ranges;
        // getPwdLength maps by position, so this order must match its cases.
        String[] arrPwdLengthList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12","6~8","8~10","8~12","10~12"};
        //비밀번호 자릿수를 정해주는 스피너
        Spinner PwdLengthSpinner = (Spinner)findViewById(R.id.spPwdLength);
        ArrayAdapter<String> PwdLengthadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrPwdLengthList);
        PwdLengthadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        PwdLengthSpinner.setAdapter(PwdLengthadapter);
        PwdLengthSpinner.setSelection(13);

        //계정을 구분하기 위한 라벨 텍스트 박스
        EditText txtLabel = (EditText) findViewById(R.id.txtLabel);
        //아이디 텍스트 박스 (입력하지 않아도 됨)
        EditText txtID = (EditText) findViewById(R.id.txtID);
        //생성하거나 입력한 비밀번호를 보여주는 텍스트박스
        EditText txtPassword =(EditText) findViewById(R.id.txtPassword);
        //매니저 엑티비티에서 이미 있는 비밀번호를 수정하려 할때
        if (AccountIndex != -1){
            // 저장된 계정 데이터를 탭으로 쪼개서 표시
            String strAccountData = ReadAccountsData(AccountIndex);
            // A saved line such as "mail\tme\tpw\t" splits into exactly three elements because
            // split drops the trailing empty string, while an empty ID in the middle stays as an
            // empty element at index 1.
            String[] strData = strAccountData.split("\t");

            txtLabel.setText(strData[0]);
            txtID.setText(strData[1]);
            txtPassword.setText(strData[2]);
        }
        //비밀번호를 생성하기 위해 만든 버튼(Make)
        Button btnMakePassword = (Button) findViewById(R.id.btnMakePassword);
        btnMakePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                //선택된 옵션에 따라 비밀번호 길이를 정함
                int iPwdLength = getPwdLength();
                //생성중인 암호의 첫글자를 영문으로 시작할 수 있게 만들기 위한 버튼
                CheckBox chkFirstAlpha = (CheckBox)findViewById(R.id.chkFirstAlpha);
                // Passes 1 when the first-letter box is ticked and passes the spinner position
                // directly as the generation mode.
                String tmpNewPassword = getPassword((chkFirstAlpha.isChecked()) ? 1 : 0, PwdTypeSpinner.getSelectedItemPosition(), iPwdLength);
                TextView txtPassword = (TextView)findViewById(R.id.txtPassword);
                txtPassword.setText(tmpNewPassword);
            }
        });

        //만들어진 암호를 저장하기 위한 버튼(OK)
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                EditText txtLabel = (EditText)findViewById(R.id.txtLabel);
                EditText txtID = (EditText)findViewById(R.id.txtID);
                EditText txtPassword = (EditText)findViewById(R.id.txtPassword);
                // The ID may be empty, but an empty password would make the saved line split into
                // only two fields, and the readers would no longer count it as a record.
                if (txtLabel.getText().length() != 0 && txtPassword.getText().length() != 0){
                    String strAccounts = "";
                    //저장하려는 데이터를 strAccounts(사용자가 입력~만든 비밀번호)에 넣어 저장할 수 있게 만드는 문자열 설정
                    String strThisAccount = txtLabel.getText() + "\t" + txtID.getText() + "\t" + txtPassword.getText() + "\t";
                    // The file is rewritten in full: every counted record is copied in order and
                    // the one at AccountIndex is replaced, so any line that does not split into
                    // three fields is dropped by this rewrite.
                    int MaxAccounts = getAccountsCount();
                    for (int i = 0; i < MaxAccounts; i++){
                        if (AccountIndex != i)
                            strAccounts += ReadAccountsData(i) + "\r\n";
                        else
                            strAccounts += strThisAccount + "\r\n";
                    }
                    // With -1, no loop index matched, so the new record is appended after all the
                    // existing ones; an edit appends nothing.
                    if (AccountIndex == -1)           // Add Action Only
                        strAccounts += strThisAccount + "\r\n";

                    // Writing before finish means the manager's onResume, which rereads the file,
                    // shows the change.
                    SaveAccountsData(strAccounts);
                    //사용자가 수정이나 저장할때 어떤게 작업됬는지 알려주는 Toast 대화상자
                    Toast.makeText(addmodify.this, ((AccountIndex == -1) ? "Saved " : "Modified") + txtLabel.getText() + " Data", Toast.LENGTH_SHORT).show();
                    //현재 엑티비티 끝
                    finish();
                }
                //사용자가 라벨텍스트와 비밀번호를 입력안하고 Ok를 누를경우 막기 위한 Toast 대화상자
                else
                    Toast.makeText(addmodify.this, "Must be input \"Label\" & \"Password\"", Toast.LENGTH_SHORT).show();
            }
        });
        //비밀번호 추가, 수정에서 취소를 하기 위한 버튼(Cancel)
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                //사용자가 취소하는 순간 데이터가 저장되지 않은 대화상자
                Toast.makeText(addmodify.this, "Canceled save Account Data", Toast.LENGTH_SHORT).show();
                //화면을 종료하고 이전 Manager화면으로 전환
                finish();
            }
        });
        //CheckBox 의 기본설정을 true로 만들어 놓음
        CheckBox chkFirstAlpha = (CheckBox) findViewById(R.id.chkFirstAlpha);
        chkFirstAlpha.setChecked(true);
    }
    //데이터를 저장하는 메소드 (아이디, 비밀번호 저장)
    private void SaveAccountsData(String AccountsData)
    {
        // FileNotFoundException is caught first because it is a subclass of IOException; it is
        // swallowed silently, while any other I/O error is shown in a toast.
        try {
            // MODE_PRIVATE replaces the file, so the caller must pass the complete contents and
            // not just the changed record.
            FileOutputStream fos = openFileOutput("acList.psykeys", MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw= new BufferedWriter(osw);
            bw.write(AccountsData);
            bw.flush();
            osw.close();
            fos.close();
            //만약 파일이 존재하지않을 때 발생하는 예외 발생
        } catch (FileNotFoundException e) {
            //입출력 예외가 발생하는 예외 발생
        } catch (IOException ioe) {
            //예외 발생시 사용하는 Toast 대화창
            Toast.makeText(this, ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //데이터를 읽어내는 메소드 (아이디, 비밀번호 읽어냄)
    private String  ReadAccountsData(int AccountIndex)
    {
        // Returns "" when AccountIndex is -1, when the file is missing or unreadable, or when
        // fewer than AccountIndex + 1 records exist.
        String strRet = "";
        String strTmp = "";
        int tmpCount = 0;
        if (AccountIndex != -1){
            try{
                String strLine;
                FileInputStream fis = openFileInput("acList.psykeys");

                InputStreamReader dataIO = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(dataIO);
                // readLine strips line ends, and each line gets "\r\n" back so the split below
                // rebuilds the same list of lines.
                while ((strLine = br.readLine()) != null){
                    strTmp += strLine + "\r\n";
                }
                dataIO.close();
                fis.close();
                //파일이 없을 때 예외 발생
            } catch (FileNotFoundException e) {
                //입출력 예외 발생
            } catch (IOException e) {}

            String[] strLines = strTmp.split("\r\n");
            //항목이 3개인 줄만 계정으로 세어 해당 순번의 줄을 찾음
            for (int i = 0; i < strLines.length; i++){
                String[] strElementsTmp = strLines[i].split("\t");
                // For the lines "a\tx\tp\t", "junk" and "b\t\tq\t", index 1 skips "junk" and
                // returns the third line, because only lines with exactly three fields advance
                // tmpCount.
                if (strElementsTmp.length == 3){
                    tmpCount++;
                    if (AccountIndex == tmpCount - 1){
                        strRet = strLines[i];
                        break;
                    }
                }
            }
        }
        return strRet;
    }
    //저장된 계정 개수를 세는 메소드
    private int getAccountsCount()
    {
        String strTmp = "";
        int tmpCount = 0;
        try{
            String strLine;
            FileInputStream fis = openFileInput("acList.psykeys");

            InputStreamReader dataIO = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(dataIO);
            while ((strLine = br.readLine()) != null){
                strTmp += strLine + "\r\n";
            }
            dataIO.close();
            fis.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {}

        // Uses the same three-field rule as ReadAccountsData, so each index from 0 to count - 1
        // names a record it can find.
        String[] strLines = strTmp.split("\r\n");
        for (int i = 0; i < strLines.length; i++){
            String[] strElementsTmp = strLines[i].split("\t");
            if (strElementsTmp.length == 3)
                tmpCount++;
        }
        return tmpCount;
    }
    //랜덤 패스워드를 위한 난수형성메소드
    private int getRandomInt()
    {
        // Callers reduce this with % n and use the result as an index or length offset, which
        // needs a non-negative value. Integer.MIN_VALUE has no positive negation, so negatives
        // map to -(iRet + 1).
        int iRet = random.nextInt();
        if (iRet < 0) iRet = -(iRet + 1);
        return iRet;
    }
    //사용자가 선택한 비밀번호길이의 패스워드를 생성을 위한 길이측정메소드
    private int getPwdLength() {
        int iRet;

        Spinner PwdLengthSpinner = (Spinner) findViewById(R.id.spPwdLength);
        // getSelectedItemPosition gives -1 when nothing is selected, which falls through to the
        // default length of 8.
        switch (PwdLengthSpinner.getSelectedItemPosition()) {
            case 0:
                iRet = 1;
                break;
            case 1:
                iRet = 2;
                break;
            case 2:
                iRet = 3;
                break;
            case 3:
                iRet = 4;
                break;
            case 4:
                iRet = 5;
                break;
            case 5:
                iRet = 6;
                break;
            case 6:
                iRet = 7;
                break;
            case 7:
                iRet = 8;
                break;
            case 8:
                iRet = 9;
                break;
            case 9:
                iRet = 10;
                break;
            case 10:
                iRet = 11;
                break;
            case 11:
                iRet = 12;
                break;
            case 12:
                // A non-negative value modulo 3 is 0 to 2, so adding 6 gives 6 to 8; the ranged
                // cases below follow the same pattern, for example % 5 + 8 gives 8 to 12.
                iRet = getRandomInt() % 3 + 6;
                break;		// 6 ~ 8
            case 13:
                iRet = getRandomInt() % 3 + 8;
                break;		// 8 ~ 10
            case 14:
                iRet = getRandomInt() % 5 + 8;
                break;		// 8 ~ 12
            case 15:
                iRet = getRandomInt() % 3 + 10;
                break;	// 10 ~ 12
            default:
                iRet = 8;
                break;
        }
        return iRet;
    }
    //랜덤 패스워드 생성 메소드
    private String getPassword(int FirstAlpha, int Mod, int Length) {
        String strRet = "";
        String strAlpha = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";	// 52 Bytes
        String strDigit = "1234567890";																							// 10 Bytes
        String strSpecial = "`~!@#$%^&*()_+-={}[]|:;'<>,.?/";														// 30 Bytes
        // iMaxContinueType caps how many characters of one class may follow each other in modes 1
        // and 4; for Length 8 it is 4, and for Length 1 it is 0, which is raised to 1 below so a
        // character can still be added.
        int iMaxContinueType = Length / 2,
                TypeContinueCnt = 0,
                Type = 0,
                iTmp;

        if (iMaxContinueType == 0)
            iMaxContinueType = 1;

        // The leading letter is skipped in mode 3 so a digits-only password stays all digits; the
        // loops below fill only up to Length, so this letter counts toward it.
        if (FirstAlpha > 0 && Mod != 3) {
            iTmp = getRandomInt() % 52;		// Alpha
            strRet += strAlpha.substring(iTmp, iTmp + 1);
        }

        switch (Mod) {
            case 0 :
                break;
            case 1 :
                while (strRet.length() < Length) {
                    // Draws 0 to 61: values under 52 index strAlpha, and the rest index strDigit
                    // after subtracting 52, so 57 gives strDigit position 5, the character '6'.
                    iTmp = getRandomInt() % 62;
                    if (iTmp < 52) {          // Alpha
                        // Changing class resets the run count; a draw that would exceed
                        // iMaxContinueType appends nothing, and the loop simply draws again, so
                        // the string grows only on accepted draws.
                        if (Type != 0) TypeContinueCnt = 0;
                        if (TypeContinueCnt < iMaxContinueType) {
                            TypeContinueCnt++;
                            strRet += strAlpha.substring(iTmp, iTmp + 1);
                            Type = 0;
                        }
                    } else {											// Digit
                        if (Type != 1) TypeContinueCnt = 0;
                        if (TypeContinueCnt < iMaxContinueType) {
                            TypeContinueCnt++;
                            strRet += strDigit.substring(iTmp - 52, iTmp - 52 + 1);
                            Type = 1;
                        }
                    }
                }
                break;
            case 2 :
                while (strRet.length() < Length) {
                    iTmp = getRandomInt() % 52;		// Alpha only
                    strRet += strAlpha.substring(iTmp, iTmp + 1);
                }
                break;
            case 3 :
                while (strRet.length() < Length) {
                    iTmp = getRandomInt() % 10;		// Digit only
                    strRet += strDigit.substring(iTmp, iTmp + 1);
                }
                break;
            case 4 :
                while (strRet.length() < Length) {
                    // Draws 0 to 91 over three ranges: 0 to 29 are special characters, 30 to 81
                    // are letters at iTmp - 30, and 82 to 91 are digits at iTmp - 82, so 85 gives
                    // strDigit position 3, the character '4'.
                    iTmp = getRandomInt() % 92;
                    if (iTmp < 30) {										// Special
                        // Type codes here are 0 for special, 1 for letter and 2 for digit, unlike
                        // mode 1, where 0 is letter and 1 is digit.
                        if (Type != 0) TypeContinueCnt = 0;
                        if (TypeContinueCnt < iMaxContinueType) {
                            TypeContinueCnt++;
                            strRet += strSpecial.substring(iTmp, iTmp + 1);
                            Type = 0;
                        }
                    } else {
                        if (iTmp < 82) {									// Alpha
                            if (Type != 1) TypeContinueCnt = 0;
                            if (TypeContinueCnt < iMaxContinueType) {
                                TypeContinueCnt++;
                                strRet += strAlpha.substring(iTmp - 30, iTmp - 30 + 1);
                                Type = 1;
                            }
                        } else {												// Digit
                            if (Type != 2) TypeContinueCnt = 0;
                            if (TypeContinueCnt < iMaxContinueType) {
                                TypeContinueCnt++;
                                strRet += strDigit.substring(iTmp - 82, iTmp - 82 + 1);
                                Type = 2;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        return strRet;
    }
}
