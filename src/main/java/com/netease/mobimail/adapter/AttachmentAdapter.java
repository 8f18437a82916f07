/*
 * Backs the compose screen's attachment list: each row shows a file-type icon, size and remove
 * button, and image files get a thumbnail decoded off the main thread. getView binds a recycled
 * row through AttachViewHolder, attaches the long-press and remove listeners, and picks animations
 * from AttachAnimator's flags. Thumbnails come from two WeakLruCache instances, a small-image one
 * and a one-entry large-image one; otherwise a ThumbnailLoader is queued on a single-thread
 * executor and its result comes back through ThumbnailHandler on the main thread. release clears
 * both caches, shuts the executor down and recycles the placeholder bitmap.
 */
package com.netease.mobimail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.util.FileIconUtil;
import com.netease.mobimail.util.WeakLruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 附件列表适配器，渲染列表，加载附件缩略图
 */
public class AttachmentAdapter extends BaseAdapter {
	/** 附件列表信息 */
	private List attachments;
	/** 图片缓存，用于缓存要显示在附件列表里面的图片缩略图 */
	WeakLruCache bitmapCache;
	/** 大图缓存 */
	WeakLruCache thumbCache;
	/** 图片加载线程池 */
	private ExecutorService executor = null;
	/** 当前列表缩略图宽度 */
	private int thumbWidth;
	/** 当前列表缩略图高度 */
	private int thumbHeight;
	/** 附加控件按钮点击消息回调监听器 */
	AttachActionListener listener;
	private LayoutInflater inflater;
	/** 附件列表是否处于删除模式 */
	boolean multiSelect = false;
	/** 默认加载图片 */
	private Bitmap placeholderBitmap;
	/** 主线程消息 */
	final Handler handler = new ThumbnailHandler(this);
	/** 附加最大个数 */
	private int maxCount;
	/** 处理附件列表动画 */
	AttachAnimator animator;
	/** Android Context */
	Context context;
	
	/**
	 * 附加列表构造器
	 * @param context - {@linkplain Context}
	 * @param attachments - 附件信息列表
	 * @param maxCount - 最大附加数
	 * @param listener - 附加控件按钮点击消息回调监听器
	 */
	public AttachmentAdapter(Context context, List attachments, int maxCount, AttachActionListener listener) {
		this.context = context;
		this.attachments = attachments;
		this.maxCount = maxCount;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 创建图片缓存，建议缓存使用的内存应该尽量的小
		bitmapCache = new WeakLruCache(8);
		// 大图缓存时使用的
		thumbCache = new WeakLruCache(1);
		// One worker thread, so queued thumbnail decodes run one at a time in submission order.
		executor = Executors.newFixedThreadPool(1);
		// Created after context is assigned, because AttachAnimator loads its animations from
		// adapter.context.
		animator = new AttachAnimator(this);
		
		placeholderBitmap = BitmapFactory.decodeResource(
                this.context.getResources(), R.drawable.bg_attach_image_compressing);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty; addAttachment creates the list on first use.
		return attachments == null ? 0 : attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 添加附件
	 */
	public void addAttachment(AttachmentItem attachment) {
		// The constructor may be given null, so the first add creates an ArrayList.
		if (attachments == null) {
			attachments = new ArrayList();
		}
		attachments.add(attachment);

		notifyDataSetChanged();
	}
	
	/**
	 * 删除附件
	 */
	public void removeAttachment(AttachmentItem attachment) {
		// The count check guards against a null list; List.remove(Object) uses equals and removes
		// only the first match.
		if (getCount() > 0) {
			attachments.remove(attachment);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 根据附件位置删除附件
	 */
	public void removeAttachmentAt(int position) {
		// Out-of-range positions are ignored instead of throwing.
		if (position >= 0 && position < getCount()) {
			attachments.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 列表刷新
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @return 当前列表是否处于删除模式
	 */
	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		// Redraws only when the mode actually changes.
		if (multiSelect != this.multiSelect) {
			this.multiSelect = multiSelect;
			notifyDataSetChanged();
		}
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		notifyDataSetChanged();
	}
	
	/**
	 * The new size is applied to each row on its next getView; this method does not itself trigger
	 * a redraw.
	 */
	public void setThumbSize(int width, int height) {
		thumbWidth = width;
		thumbHeight = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachmentItem item = (AttachmentItem) getItem(position);
		// Only a freshly inflated row needs a holder; a recycled convertView already carries one
		// in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mail_compose_attach_item, parent, false);
	
			AttachViewHolder holder = new AttachViewHolder(this);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.attach_thumbnail);
			holder.removeButton = (ImageButton) convertView.findViewById(R.id.attach_remove);
			holder.nameView = (TextView) convertView.findViewById(R.id.attach_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.attach_size);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progress);
			holder.layoutParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.attach_content).getLayoutParams();
			
			convertView.setTag(holder);
		}

		AttachViewHolder holder = (AttachViewHolder) convertView.getTag();
		holder.layoutParams.width = thumbWidth;
		holder.layoutParams.height = thumbHeight;
		int ico = FileIconUtil.getIconResId(item.getMimeType());
		holder.thumbView.setImageResource(ico);
		// The position tag lets ThumbnailHandler drop a late bitmap once this view has been
		// rebound to another row.
		holder.thumbView.setTag(position);
		holder.sizeView.setText(Formatter.formatFileSize(this.context, item.getSize()));
		holder.progressBar.setVisibility(View.GONE);
		
		// Image rows hide the name and show a cropped thumbnail; when the list holds exactly one
		// attachment, the large version is requested.
		if (FileIconUtil.isImage(item.getName())) {// 加载图片略缩图
			holder.nameView.setVisibility(View.GONE);
			holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 正在加载显示默认图片
			if (PictureCache.getInstance().isLoading(item.getPath())) {
				holder.thumbView.setImageBitmap(placeholderBitmap);
				holder.sizeView.setText("");
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			else
				loadThumbnail(item.getPath(), position, getCount() == 1, holder.thumbView);
		} else { // 非图片
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.getName());
			holder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
			
		}
		
		holder.thumbView.setLongClickable(true);
		holder.thumbView.setOnLongClickListener(new AttachLongClickListener(this));
		
		// INVISIBLE rather than GONE keeps the button's space in the layout outside remove mode.
		holder.removeButton.setVisibility(multiSelect ? View.VISIBLE : View.INVISIBLE);
		// The listener captures this bind's item and position, so it is replaced each time a
		// recycled row is rebound.
		holder.removeButton.setOnClickListener(new AttachRemoveListener(this, holder, item, position));
		
		// 处理附件item动画
		convertView.setAnimation(null);
		holder.thumbView.setAnimation(null);
		if (this.animator != null) {
			if (this.animator.moving) {			
				// With animIndex 1 and two rows, row 1 scales up and row 0 gets the move
				// animation; otherwise the last animIndex rows scale up, e.g. animIndex 2 with 5
				// rows animates positions 3 and 4.
				if (this.animator.animIndex == 1 && this.getCount() == 2) {// 只有一个元素，加号加图片
					if (position == 1) {
						convertView.startAnimation(this.animator.scaleUpAnim);
					}
					else {
						convertView.setAnimation(this.animator.moveAnim);
					}
				}
				else if (position >= this.getCount() - this.animator.getAnimIndex())
					convertView.startAnimation(this.animator.scaleUpAnim);
				else
					convertView.setAnimation(null);
			}
			else if (this.animator.scaling) {
				// Press animation plays only when no move is in progress, and then on every row
				// that is bound.
				convertView.startAnimation(this.animator.pressAnim);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 加载附件图片效果图
	 * @param key - 缓存key
	 * @param position - 该附件在列表中的位置
	 * @param forceLarge - 加载大图
	 * @param target - 显示缩略图ImageView
	 */
	private void loadThumbnail(String key, int position, boolean forceLarge, ImageView target) {
		// Without a path or a target view there is nothing to load.
		if (key == null || target == null) {
			return;
		}
		target.setTag(position);
		
		// 先判断缓存中是否有缩略图，有就直接返回
		if (thumbCache.containsKey(key)) {
			Bitmap bitmap = (Bitmap) thumbCache.get(key);
			if (bitmap != null) {
				target.setImageBitmap(bitmap);
				return;
			}
		}
		
		// 如果大缩略图不需要加载
		if (bitmapCache.containsKey(key)) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(key);
			if (bitmap != null) {
				target.setImageBitmap(bitmap);
				// A cached small bitmap is shown at once; with forceLarge it stays up as a preview
				// while the large version is queued for decoding.
				if (!forceLarge) {
					return;
				}
			}
		}

		// 异步缩略图加载
		executor.execute(new ThumbnailLoader(this, forceLarge, key, key, position, target));
	}
	
	/**
	 * Clears both caches, stops running decodes and discards queued ones, then recycles the
	 * placeholder bitmap.
	 */
	public void release() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		
		if (thumbCache != null) {
			thumbCache.clear();
		}
		
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		
		// The recycled check stops the placeholder from being recycled twice.
		if (placeholderBitmap != null && !placeholderBitmap.isRecycled())
			placeholderBitmap.recycle();
	}

	public AttachAnimator getAnimator() {
		return animator;
	}

}
