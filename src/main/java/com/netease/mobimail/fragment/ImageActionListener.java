/*
 * Handles the image action menu: position 0 saves the image to downloads, position 1 opens a share
 * chooser, and any other position only closes the menu.
 */
package com.netease.mobimail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

/**
 * 图片操作事件监听器
 */
class ImageActionListener implements ItemClickListener {
    final MailReadFragment fragment;
    /**
     * Either a file URI or a web address for the image; the share branch chooses by its prefix.
     */
    final String content;

    ImageActionListener(MailReadFragment fragment, String content) {
        this.fragment = fragment;
        this.content = content;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // 总是关闭菜单
        UiUtils.dismissDialog();
        // 0：保存到相册
        if (postion == 0) {
            UICommand.saveFileToDownloads(fragment.activity, content, R.string.imageview_saved);
        }
        // 1：分享到
        else if (postion == 1) {
            Intent share = new Intent(Intent.ACTION_SEND);
            String title;
            // 分享图片文件
            if (content.startsWith("file")) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(content));
                title = fragment.getString(R.string.image_share_title_file);
            }
            // 分享图片网址
            else {
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, content);
                title = fragment.getString(R.string.image_share_title_url);
            }
            // Marks the launched chooser to be cleared from the task when the task is reset.
            share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                fragment.startActivity(Intent.createChooser(share, title));
            }
            catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
