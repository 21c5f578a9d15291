/*
 * Runs a kinship calculator screen. Each accepted relation tap adds a three-character phrase to a
 * chain that starts with 我, and adds a short code (f, m, h, w, ob, lb, os, ls, s or d) to a list
 * of candidate code paths. parseRelationPath then rewrites the last pair of codes in each
 * candidate into a simpler relation, and splits a candidate in two or three when the result is
 * ambiguous, such as an older or younger sibling. A copy of the candidate list is pushed to
 * historyStack before each tap so delete can restore it. m_husband and m_wife, set from the sex of
 * the last code, decide whether the spouse buttons are accepted. Pressing = looks up the
 * candidates in the dictionary's relation map, shows the names joined with slashes, and resets the
 * input to 我.
 */
package com.telrovik.core.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.compat.ToastCompat;
import com.lib.base.ui.widget.TitleBar;
import com.lib.base.util.ScreenUtils;
import com.telrovik.R;
import com.telrovik.os.AppRuntime;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import relation.HistoryStack;
import relation.RelationDictionary;
import relation.RelationPathList;

/**
 * 亲戚关系计算
 */
@Route(path = "/ar/activity/relation")
public class RelationToolActivity extends ImmersiveActivity {

    /**
     * The chain shown to the user is 我 followed by one three-character phrase such as 的父亲 per
     * step, so its length is 1 + 3 × steps. Delete removes three characters at a time, and
     * isInputFull caps the chain at seven steps.
     */
    private StringBuffer showText = new StringBuffer();
    /**
     * tv_show holds the chain while typing. After = the chain moves to tv_may_be, the answer goes
     * to tv_output, and tv_show is hidden.
     */
    private TextView tv_output, tv_may_be, tv_show;
    private ImageView iv_delete;
    private TextView   tv_equal;
    /**
     * Controls whether the husband and wife buttons are accepted. A male step sets m_husband false
     * and m_wife true, and a female step does the reverse, so a spouse of the same sex is refused
     * through showError. Both flags start true and return to true on = and clear-all.
     */
    private boolean m_husband = true;
    private boolean m_wife    = true;
    /**
     * Holds candidate code paths, each a comma-separated string such as f,ob. parseRelationPath
     * and buildRelationText both start at index 1, so the entry at index 0 is never simplified or
     * shown. The delete branch reads index 0 to decide whether to restore a snapshot.
     */
    private RelationPathList m_queue = null;
    //末尾关系词
    private String currentRelation;
    /**
     * Maps a candidate code path to its display name, taken from the shared RelationDictionary.
     * buildRelationText drops any path that has no entry.
     */
    private HashMap<String, String> relationMap;
    //记录每一次的步骤
    private HistoryStack<RelationPathList> historyStack = new HistoryStack<>();

    private TitleBar titleBar;
    private LinearLayout ll_Row_one, ll_Row_two, ll_Row_three, ll_Row_four;
    private TextView tv_clear_all;

    /**
     * 显示输入内容
     */
    private void showInputView(){
        // Hides any earlier result so that the growing chain is visible again after = was pressed.
        tv_show.setVisibility(View.VISIBLE);
        tv_may_be.setVisibility(View.GONE);
        tv_output.setVisibility(View.GONE);
        tv_show.setText(showText);
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        titleBar = findViewSafely(R.id.title_bar);
        // Starts with one empty path so that index 0 exists before the first relation is added.
        m_queue = new RelationPathList(12);
        m_queue.add("");
        relationMap = RelationDictionary.getInstance().getRelationMap();
        tv_output = findViewById(R.id.tv_output);
        tv_may_be = findViewById(R.id.tv_above);
        tv_show = findViewById(R.id.tv_below);
        iv_delete = findViewById(R.id.iv_delete);
        tv_clear_all = findViewById(R.id.tv_clearall);
        ll_Row_one = findViewById(R.id.ll_one);
        ll_Row_two = findViewById(R.id.ll_two);
        ll_Row_three = findViewById(R.id.ll_three);
        ll_Row_four = findViewById(R.id.ll_four);

        tv_equal = findViewById(R.id.tv_equal);
        // Runs last because it reads the layout params of the four rows found just above.
        adjustRowHeights();
    }

    /**
     * 计算结果应该显示的布局
     */
    private void adjustResultLayout(){
        // Re-anchors the result views only when tv_show or tv_may_be starts at or above the bottom
        // edge of the title bar. tv_may_be is pinned under the title bar and tv_output under
        // tv_may_be with a 30dp gap. Their bottom constraints are cleared with -1,
        // ConstraintLayout's unset value.
        if (!(tv_show.getTop() > titleBar.getBottom() && tv_may_be.getTop() > titleBar.getBottom())) {
            ConstraintLayout.LayoutParams tvMayBeLp = (ConstraintLayout.LayoutParams) tv_may_be.getLayoutParams();
            tvMayBeLp.topToBottom = R.id.title_bar;
            tvMayBeLp.bottomToTop = -1;
            ConstraintLayout.LayoutParams outputLp = (ConstraintLayout.LayoutParams) tv_output.getLayoutParams();
            outputLp.topToBottom = R.id.tv_above;
            outputLp.bottomToTop = -1;
            outputLp.topMargin = ScreenUtils.dp2px(30.0F);
        }
    }
    /**
     * 判断末尾关系词是否不是女性称谓
     */
    private boolean isAmbiguousLastWord() {
        // Returns false only for the female codes d, m, w, ls and os. Every other value, including
        // f, h, ob, lb, s or an empty string, gives true, which callers treat as male. For
        // example, after 我的哥哥 the last code is ob, so the result is true.
        switch (currentRelation) {
            // 女性称谓
            case "d":
            case "m":
            case "w":
            case "ls":
            case "os":
                return false;
            default:
                return true;
        }
    }

    /**
     * 输入已满
     */
    private boolean isInputFull() {
        // 1 + 7 × 3 = 22 characters is 我 plus seven three-character steps, so the eighth relation
        // tap is refused with a toast.
        return showText.length() == 1 + 7 * 3;
    }

    /**
     * Handles every keypad tap by the view's id. Each relation case checks the length limit first,
     * then pushes a copy of m_queue before adding its code. The copy matters because
     * parseRelationPath then changes m_queue in place.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            //点击 = 号
            case R.id.tv_equal:
                tv_show.setVisibility(View.GONE);
                tv_output.setVisibility(View.VISIBLE);
                tv_may_be.setVisibility(View.VISIBLE);
                iv_delete.setEnabled(false);
                // Must run before m_queue is cleared below, because the answer is read from it.
                String output = buildRelationText();
                // An empty answer, from a null map or from no mapped candidate, shows the fallback
                // message instead of a leading =.
                if (output.length() == 0)
                    output = "关系有点远哦~";
                else
                    output = "=" + output;
                adjustResultLayout();
                // Shows the entered chain above the answer before showText is reset to 我 for the
                // next question.
                tv_may_be.setText(showText);
                tv_output.setText(output);
                showText.delete(0, showText.length());
                showText.append("我");
                m_queue.clear();

                // With history cleared and both = and delete disabled, there is nothing to undo or
                // evaluate until a new relation is tapped.
                historyStack.clear();
                m_husband = true;
                m_wife = true;
                tv_equal.setEnabled(false);
                break;
            //点击 清空所有输入按钮
            case R.id.tv_clearall:
                tv_show.setVisibility(View.VISIBLE);
                tv_output.setVisibility(View.GONE);
                tv_may_be.setVisibility(View.GONE);
                iv_delete.setEnabled(false);
                m_husband = true;
                m_wife = true;
                tv_equal.setEnabled(true);
                showText.delete(0, showText.length());
                showText.append("我");
                tv_show.setText("我");
                m_queue.clear();
                break;
            //点击删除按钮
            case R.id.iv_delete:
                tv_equal.setEnabled(true);
                // When the first candidate is empty or no snapshot was saved, the candidates are
                // emptied. Otherwise the snapshot pushed before the last accepted tap replaces
                // m_queue.
                if (m_queue.get(0).length() == 0 || historyStack.isEmpty())
                    m_queue.clear();
                else
                    m_queue = historyStack.pop();
                // Removes one three-character step such as 的父亲. A chain of just 我 has length 1 and
                // is left unchanged.
                if (showText.length() > 1) {
                    showText.delete(showText.length() - 3, showText.length());
                }
                tv_show.setText(showText);


                // If a candidate remains, the spouse flags are recomputed from the last code of
                // the first candidate. For example, f,ob gives currentRelation ob, which is male,
                // so husband is refused and wife is allowed. If none remains, the flags keep their
                // current values.
                if (m_queue.size() != 0) {
                    String temp = m_queue.get(0);
                    currentRelation = temp.indexOf(',') != -1 ?
                            temp.substring(temp.lastIndexOf(',') + 1, temp.length())
                            : temp;
                    if (isAmbiguousLastWord()) {
                        m_husband = false;
                        m_wife = true;
                    } else {
                        m_husband = true;
                        m_wife = false;
                    }
                }
                break;
            //我爹
            case R.id.tv_father:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    break;
                }
                // The snapshot is taken before the code is added, so popping it undoes exactly
                // this step.
                historyStack.push(new RelationPathList(m_queue));
                iv_delete.setEnabled(true);
                showText.append("的父亲");
                showInputView();
                // A father is male, so afterwards the husband button is refused and the wife
                // button accepted. The other relation cases set the flags the same way by sex.
                m_husband = false;
                m_wife = true;
                tv_equal.setEnabled(true);
                m_queue.appendRelation("f");
                parseRelationPath();
                break;
            //我妈
            case R.id.tv_mother:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    break;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的母亲");
                showInputView();
                m_husband = true;
                m_wife = false;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("m");
                parseRelationPath();
                break;
            //我老公
            case R.id.tv_husband:
                // m_husband is true at the start, after = or clear-all, and after a female step.
                // Otherwise the tap only shows the error toast and changes nothing.
                if (m_husband) {
                    if (isInputFull()) {
                        ToastCompat.showShortToast("输入到达最大上限");
                        break;
                    }
                    historyStack.push(new RelationPathList(m_queue));
                    showText.append("的丈夫");
                    showInputView();
                    m_husband = false;
                    m_wife = true;
                    tv_equal.setEnabled(true);
                    iv_delete.setEnabled(true);
                    m_queue.appendRelation("h");
                    parseRelationPath();
                } else
                    showError();
                break;
            //我老婆
            case R.id.tv_wife:
                if (m_wife) {
                    if (isInputFull()) {
                        ToastCompat.showShortToast("输入到达最大上限");
                        break;
                    }
                    historyStack.push(new RelationPathList(m_queue));
                    showText.append("的妻子");
                    showInputView();
                    m_husband = true;
                    m_wife = false;
                    tv_equal.setEnabled(true);
                    iv_delete.setEnabled(true);
                    m_queue.appendRelation("w");
                    parseRelationPath();
                } else
                    showError();
                break;
            //我老大
            case R.id.tv_old_brother:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    // return has the same effect as break here, because nothing follows the
                    // switch.
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的哥哥");
                showInputView();
                m_husband = false;
                m_wife = true;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("ob");
                parseRelationPath();
                break;
            //我老幺
            case R.id.tv_litter_brother:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的弟弟");
                showInputView();
                m_husband = false;
                m_wife = true;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("lb");
                parseRelationPath();
                break;
            //我老姐
            case R.id.tv_old_sister:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的姐姐");
                showInputView();
                m_husband = true;
                m_wife = false;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("os");
                parseRelationPath();
                break;
            //我老幺
            case R.id.tv_litter_sister:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的妹妹");
                showInputView();
                m_husband = true;
                m_wife = false;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("ls");
                parseRelationPath();
                break;
            //我女儿
            case R.id.tv_daughter:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的女儿");
                showInputView();
                m_husband = true;
                m_wife = false;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("d");
                parseRelationPath();
                break;
            //我儿子
            case R.id.tv_son:
                if (isInputFull()) {
                    ToastCompat.showShortToast("输入到达最大上限");
                    return;
                }
                historyStack.push(new RelationPathList(m_queue));
                showText.append("的儿子");
                showInputView();
                m_husband = false;
                m_wife = true;
                tv_equal.setEnabled(true);
                iv_delete.setEnabled(true);
                m_queue.appendRelation("s");
                parseRelationPath();
                break;
        }
    }

    // 构造关系文本
    private String buildRelationText() {
        if (relationMap == null)
            return "";

        // Collects the display names of candidates 1 to size-1 in order, skipping paths with no
        // map entry and keeping repeated names. For example, if only ob and lb are mapped,
        // candidates [x, ob, lb, ""] give two names joined by the slash loop below.
        RelationPathList temp = new RelationPathList(20);
        for (int i = 1; i < m_queue.size(); ++i)
            if (relationMap.get(m_queue.get(i)) != null)
                temp.add(relationMap.get(m_queue.get(i)));
        String result = "";
        // All entries but the last are joined with "/", and the last entry is appended with no
        // separator.
        for (int i = 0; i < temp.size()-1; i++)
            result += temp.get(i) + "/";
        result += temp.get(temp.size()-1);
        return result;
    }

    /**
     * 解析关系词，将末尾相邻的两个关系合并化简
     */
    private void parseRelationPath() {
        // Walks the candidates from the last down to index 1 and simplifies only the final pair of
        // codes in each. Entries appended during the walk sit above i, so this pass does not
        // revisit them.
        for (int i = m_queue.size()-1; i > 0; --i) {
            // The greedy prefix backtracks until group 3 is exactly the last two codes. Group 1
            // then holds everything before them, with its trailing comma. For f,ob,s, group 1 is
            // "f," and group 3 is ob,s.
            Pattern p = Pattern.compile("((\\w{1,3},)*)(\\w{1,3},\\w{1,3})");
            Matcher m = p.matcher(m_queue.get(i));
            if (m.find()) {
                switch (m.group(3)) {
                    case "d,f":
                    case "s,f":
                        // Handles a child's father. If the code before the child is male, that
                        // person is the father, so the child step is dropped. If it is female, the
                        // result becomes her husband. For example, m,d,f has prefix m, which is
                        // female, so it becomes m,h, and the next pass turns m,h into f.
                        if (m.group(1).length() != 0) {
                            currentRelation = m.group(1).substring(0, m.group(1).length() - 1);
                            if (currentRelation.indexOf(',') != -1)
                                currentRelation = currentRelation.substring(currentRelation.lastIndexOf(',') + 1, currentRelation.length());
                            if (isAmbiguousLastWord())
                                m_queue.set(i, m.group(1).substring(0, m.group(1).lastIndexOf(',')));
                            else
                                m_queue.set(i, m.group(1) + "h");
                            // Re-runs the whole walk because dropping or replacing codes can
                            // create a new pair that also simplifies.
                            parseRelationPath();
                        } else {
                            // With nothing before the child, my child's father is my husband or
                            // me, so the path becomes h and an empty path for self is added.
                            m_queue.set(i, "h");
                            m_queue.add("");
                        }
                        break;
                    case "d,m":
                    case "s,m":
                        // Mirrors the father case. A male before the child gets his wife, and a
                        // female is herself the mother. With no prefix, the candidates become w
                        // plus an empty path for self.
                        if (m.group(1).length() != 0) {
                            currentRelation = m.group(1).substring(0, m.group(1).length() - 1);
                            if (currentRelation.indexOf(',') != -1)
                                currentRelation = currentRelation.substring(currentRelation.lastIndexOf(',') + 1, currentRelation.length());
                            if (isAmbiguousLastWord())
                                m_queue.set(i, m.group(1) + "w");
                            else
                                m_queue.set(i, m.group(1).substring(0, m.group(1).lastIndexOf(',')));
                            parseRelationPath();
                        } else {
                            m_queue.set(i, "w");
                            m_queue.add("");
                        }
                        break;
                    case "f,d":
                    case "m,d":
                    case "lb,os":
                    case "ls,os":
                    case "ob,ls":
                    case "os,ls":
                        // Handles a sister of unknown age, splitting the path into older and
                        // younger sister. A third candidate for the person before the pair is
                        // added only when that person is female. With no prefix an empty path for
                        // self is always added, so f,d gives os, ls and "".
                        m_queue.set(i, m.group(1) + "os");
                        m_queue.add(m.group(1) + "ls");
                        if (m.group(1).equals(""))
                            m_queue.add("");
                        else {
                            currentRelation = m.group(1).substring(0, m.group(1).length() - 1);
                            if (currentRelation.indexOf(',') != -1)
                                currentRelation = currentRelation.substring(currentRelation.lastIndexOf(',') + 1, currentRelation.length());
                            if (!isAmbiguousLastWord())
                                m_queue.add(m.group(1).substring(0, m.group(1).lastIndexOf(',')));
                        }
                        break;
                    case "f,s":
                    case "m,s":
                    case "lb,ob":
                    case "ls,ob":
                    case "ob,lb":
                    case "os,lb":
                        // Applies the same split to brothers, with the extra candidate only for a
                        // male prefix. For example, h,f,s gives h,ob, h,lb and h.
                        m_queue.set(i, m.group(1) + "ob");
                        m_queue.add(m.group(1) + "lb");
                        if (m.group(1).equals(""))
                            m_queue.add("");
                        else {
                            currentRelation = m.group(1).substring(0, m.group(1).length() - 1);
                            if (currentRelation.indexOf(',') != -1)
                                currentRelation = currentRelation.substring(currentRelation.lastIndexOf(',') + 1, currentRelation.length());
                            if (isAmbiguousLastWord())
                                m_queue.add(m.group(1).substring(0, m.group(1).lastIndexOf(',')));
                        }
                        break;
                    case "f,w":
                    case "lb,m":
                    case "ls,m":
                    case "ob,m":
                    case "os,m":
                        // Each of these pairs names one person: a father's wife or a sibling's
                        // mother is the mother.
                        m_queue.set(i, m.group(1) + "m");
                        break;
                    case "h,d":
                    case "w,d":
                        m_queue.set(i, m.group(1) + "d");
                        break;
                    case "h,s":
                    case "w,s":
                        m_queue.set(i, m.group(1) + "s");
                        break;
                    // 配偶的配偶即自身，去掉末尾的分隔符
                    case "h,w":
                    case "w,h":
                        // For example, ob,w,h leaves group 1 as "ob," which is trimmed to ob. h,w
                        // alone leaves an empty path, which stands for self.
                        m_queue.set(i, "" + m.group(1));
                        if (m_queue.get(i).length() != 0)
                            m_queue.set(i, m_queue.get(i).substring(0, m_queue.get(i).length() - 1));
                        break;
                    case "m,h":
                    case "lb,f":
                    case "ls,f":
                    case "ob,f":
                    case "os,f":
                        m_queue.set(i, m.group(1) + "f");
                        break;
                    // A child's brother of either age is a son, and below a child's sister is a
                    // daughter.
                    case "d,lb":
                    case "d,ob":
                    case "s,lb":
                    case "s,ob":
                        m_queue.set(i, m.group(1) + "s");
                        break;
                    case "d,ls":
                    case "d,os":
                    case "s,ls":
                    case "s,os":
                        m_queue.set(i, m.group(1) + "d");
                        break;
                    // Siblings in the same direction keep that direction: a younger sibling's
                    // younger brother is a younger brother. Mixed directions such as lb,ob go to
                    // the ambiguous split above.
                    case "lb,lb":
                    case "ls,lb":
                        m_queue.set(i, m.group(1) + "lb");
                        break;
                    case "lb,ls":
                    case "ls,ls":
                        m_queue.set(i, m.group(1) + "ls");
                        break;
                    case "ob,ob":
                    case "os,ob":
                        m_queue.set(i, m.group(1) + "ob");
                        break;
                    case "ob,os":
                    case "os,os":
                        m_queue.set(i, m.group(1) + "os");
                        break;
                }
            }
        }
    }

    /**
     * 弹出错误标识
     */
    private void showError() {
        // Shown when a husband or wife tap is refused by the spouse flags.
        ToastCompat.showShortToast("关系错误，请重新输入");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_tool_relation);
        initViews();
        // Added after initViews so the chain starts as 我, which isInputFull and the delete length
        // check rely on.
        showText.append("我");
    }

    private void setRowHeight(LinearLayout tags, float height) {
        LinearLayout.LayoutParams tableParam = (LinearLayout.LayoutParams) tags.getLayoutParams();
        // The float height is truncated toward zero.
        tableParam.height = (int) height;
        tags.setLayoutParams(tableParam);
    }

    private void adjustRowHeights() {
        float screenWidth;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm == null) {
            screenWidth = 320;
        } else {
            // The available width is the screen width minus 20dp on each side. Without display
            // metrics, a width of 320 is assumed.
            screenWidth = dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm) * 2;
        }
        // 按 320 的基准宽度等比计算各行高度
        float currentHeight = (62 * screenWidth) / 320;
        setRowHeight(ll_Row_one, currentHeight);
        setRowHeight(ll_Row_two, currentHeight);
        setRowHeight(ll_Row_three, currentHeight);
        LinearLayout.LayoutParams tableParam = (LinearLayout.LayoutParams) ll_Row_four.getLayoutParams();
        // Row four uses 60 instead of 62, giving 180 px in the same example.
        currentHeight = (60 * screenWidth) / 320;
        tableParam.height = (int) currentHeight;
        ll_Row_four.setLayoutParams(tableParam);
    }

    /**
     * Opens the screen through the app-wide context. FLAG_ACTIVITY_NEW_TASK is added because
     * startActivity from a context that is not an Activity requires it.
     */
    public static void start() {
        Intent intent = new Intent(AppRuntime.getContext(), RelationToolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppRuntime.getContext().startActivity(intent);
    }
}
