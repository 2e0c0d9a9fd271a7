/*
 * Shows the labels of the saved accounts in a list and lets the user pick one to edit or delete,
 * or start a new one, by launching the addmodify editor. The position of a clicked row is kept in
 * SelectedAccountIndex and passed as the AccountIndex extra; this works because the list is filled
 * from ReadAccountsData(0) up to ReadAccountsData(count - 1) in file order. Deleting rewrites
 * acList.psykeys without the chosen record, and onResume rebuilds the list from the file whenever
 * the screen returns, so changes made in the editor appear. The file helpers share the editor's
 * file name and three-field tab format, so the two classes must stay in step.
 */
package kr.co.drabevan.www.accountmanager_dev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class manage extends AppCompatActivity {

    /**
     * Labels shown in the list, one per counted record; each rebuild replaces the array rather
     * than changing it in place.
     */
    String[] arrAccountList = null;
    ArrayAdapter adapter = null;
    /**
     * Position of the last clicked row, or -1 when none is chosen; it is reset after starting an
     * add and after a delete.
     */
    int SelectedAccountIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        //배열 확인과 초기화
        arrAccountList = new String[]{"", "", "", "", "", ""};
        //클래스 인스턴스 생성 
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrAccountList);
        ListView listAccount = (ListView) findViewById(R.id.listAccount);
        listAccount.setAdapter(adapter);
        // The placeholder adapter set above is replaced once the labels are read, and onResume,
        // which runs after onCreate, builds the list again from the file.
        arrAccountList = new String[getAccountsCount()];
        // 계정 개수만큼 반복 Label 만 추출해서 배열에 넣어줌
        for (int i = 0; i < arrAccountList.length; i++) {
        //계정 데이터를 탭으로 쪼개서 첫 항목(Label)을 사용
            String[] strElementData = ReadAccountsData(i).split("\t");
            // A record that cannot be found reads as "", whose split gives one empty element, so
            // index 0 is present here.
            arrAccountList[i] = strElementData[0];
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrAccountList);
        listAccount.setAdapter(adapter);
        listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Only stores the position; the Modify and Delete handlers read it later.
                SelectedAccountIndex = position;
            }
        });

        // 계정 추가 버튼
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(manage.this, addmodify.class);
                intent.putExtra("AccountIndex", -1);
                startActivity(intent);
                // -1 was passed so the editor adds, and the stored selection is cleared before the
                // list is rebuilt on return.
                SelectedAccountIndex = -1;
            }
        });

        Button btnModify = (Button) findViewById(R.id.btnModi);
        btnModify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(manage.this, addmodify.class);
                // When no row was clicked this passes -1, and the editor then opens in add mode
                // instead of editing.
                intent.putExtra("AccountIndex", SelectedAccountIndex);
                startActivity(intent);
            }
        });

        Button btnDel = (Button) findViewById(R.id.btnDel);
        btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                if (SelectedAccountIndex == -1)
                    Toast.makeText(manage.this, "Not selected list", Toast.LENGTH_SHORT).show();
                else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

                    alertDialogBuilder.setTitle("Delete Account");
                    alertDialogBuilder.setMessage("Do you want delete selected account?")
                            .setCancelable(false)
                            .setPositiveButton("Delete",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Copies every counted record except the selected one,
                                            // so the selection must still match the file order
                                            // used when the list was built.
                                            String strAccounts = "";
                                            int MaxAccounts = getAccountsCount();
                                            for (int i = 0; i < MaxAccounts; i++){
                                                if (SelectedAccountIndex != i)
                                                    strAccounts += ReadAccountsData(i) + "\r\n";
                                            }
                                            SaveAccountsData(strAccounts);
                                            SelectedAccountIndex = -1;
                                            Toast.makeText(manage.this, "Deleted list", Toast.LENGTH_SHORT).show();
                                            // Rebuilding from the rewritten file keeps list
                                            // positions equal to record indexes after the removal
                                            // shifts them.
                                            arrAccountList = new String[getAccountsCount()];
                                            for (int i = 0; i < arrAccountList.length; i++) {
                                                String[] strElementData = ReadAccountsData(i).split("\t");
                                                arrAccountList[i] = strElementData[0];
                                            }
                                            ListView listAccount = (ListView) findViewById(R.id.listAccount);
                                            adapter = new ArrayAdapter<>(manage.this, android.R.layout.simple_list_item_1, arrAccountList);
                                            listAccount.setAdapter(adapter);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(manage.this, "Canceled delete!", Toast.LENGTH_SHORT).show();
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        });

        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                finish();
            }
        });

    }

    @Override
    protected  void onResume(){
        super.onResume();
        // Runs on first start and after returning from the editor; rereading the file here is what
        // makes added or modified records appear.
        arrAccountList = new String[getAccountsCount()];
        for (int i = 0; i < arrAccountList.length; i++) {
            String[] strElementData = ReadAccountsData(i).split("\t");
            arrAccountList[i] = strElementData[0];
        }
        ListView listAccount = (ListView) findViewById(R.id.listAccount);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrAccountList);
        listAccount.setAdapter(adapter);
    }

    private void SaveAccountsData(String AccountsData)
    {
        try {
            // MODE_PRIVATE replaces the file, so the argument must hold every record to keep.
            FileOutputStream fos = openFileOutput("acList.psykeys", MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw= new BufferedWriter(osw);
            bw.write(AccountsData);
            bw.flush();
            osw.close();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException ioe) {
            Toast.makeText(this, ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private String  ReadAccountsData(int AccountIndex)                //지정한 순번의 계정 데이터를 읽어옴
    {
        String strRet = "";
        String strTmp = "";
        int tmpCount = 0;
        if (AccountIndex != -1){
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

            String[] strLines = strTmp.split("\r\n");
            for (int i = 0; i < strLines.length; i++){
                String[] strElementsTmp = strLines[i].split("\t");
                // Only lines that split into exactly three fields are numbered, the same rule
                // getAccountsCount uses, so list position i maps to the record returned for i.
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
    //저장된 계정 개수를 셈 (파일이 없으면 0)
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

        String[] strLines = strTmp.split("\r\n");
        for (int i = 0; i < strLines.length; i++){
            String[] strElementsTmp = strLines[i].split("\t");
            // A saved line ends with a tab that split drops, so "label\tid\tpw\t" counts as three
            // fields.
            if (strElementsTmp.length == 3)
                tmpCount++;
        }
        return tmpCount;
    }
}
