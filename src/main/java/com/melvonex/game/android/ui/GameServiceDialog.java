/*
 * Shows three side-by-side wheels: game names, the chosen game's sub-channel names, and that
 * channel's area strings, all taken from the list passed to the constructor. Turning the game
 * wheel rebuilds the channel and area wheels, and turning the channel wheel rebuilds the area
 * wheel. The fields gamePosition and channelPosition carry the current indices between the two
 * listeners. The initView_ methods build the same three levels into Spinner adapters instead,
 * saving the chosen name and index when an item is picked.
 */
package com.melvonex.game.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.pepe.base.utils.ResUtil;
import com.android.pepe.base.widgets.wheel.views.ArrayWheelAdapter;
import com.android.pepe.base.widgets.wheel.views.OnWheelChangedListener;
import com.android.pepe.base.widgets.wheel.views.WheelView;
import com.melvonex.game.android.adapter.GameServiceAdapter;
import com.melvonex.game.android.model.GameItem;
import com.melvonex.game.android.model.SubChannel;

import java.util.List;

public class GameServiceDialog extends Dialog implements View.OnClickListener {

	private static ListView listview;
	private static GameServiceAdapter adapter;
	private List<GameItem> listData;
	private Button button;
	private Context context;
	private RelativeLayout area;
	private RelativeLayout game;
	private RelativeLayout channel;
	private Spinner spinner_game;
	private Spinner spinner_channel;
	private Spinner spinner_area;
	private String currentGame;
	private String currentChannel;
	private String currentArea;
	/**
	 * All start at 0, so onCreate first fills the channel wheel from the first game and the area
	 * wheel from that game's first channel.
	 */
	private int gamePosition = 0;
	private int channelPosition = 0;
	private int areaPosition = 0;

	/**
	 * The list is kept as given; onCreate needs at least one game whose first channel exists, or
	 * List.get throws IndexOutOfBoundsException.
	 */
	public GameServiceDialog(Context context, List<GameItem> listData) {
		super(context);
		this.context = context;
		this.listData = listData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		
		//游戏
		final WheelView wheelLeft = new WheelView(context);
		// Nine rows show at once on each wheel.
		wheelLeft.setVisibleItems(9);
		wheelLeft.setCyclic(false);
		String[] stringGame = new String[listData.size()];
		for(int i = 0; i < listData.size(); i++) {
			stringGame[i] = listData.get(i).getName();
		}
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(stringGame));
		//频道
		final WheelView wheelMiddle = new WheelView(context);
		wheelMiddle.setVisibleItems(9);
		wheelMiddle.setCyclic(false);
		// gamePosition is still 0 here, so this is the first game's channel list.
		final List<SubChannel> listChannel = listData.get(gamePosition).getSubChannelList();
		String[] stringChannel = new String[listChannel.size()];
		for(int i = 0; i < listChannel.size(); i++) {
			stringChannel[i] = listChannel.get(i).getSubName();
		}
		wheelMiddle.setAdapter(new ArrayWheelAdapter<String>(stringChannel));
		//服务器
		final WheelView wheelRight = new WheelView(context);
		wheelRight.setVisibleItems(9);
		// Only the area wheel wraps from its last entry back to its first; the game and channel
		// wheels stop at their ends.
		wheelRight.setCyclic(true);
		// With both indices at 0, this is the area list of the first channel of the first game.
		final List<String> listArea = listData.get(gamePosition).getSubChannelList().get(channelPosition).getSubAreaList();
		String[] stringArea = new String[listArea.size()];
		for(int i = 0; i < listArea.size(); i++) {
			stringArea[i] = listArea.get(i);
		}
		wheelRight.setAdapter(new ArrayWheelAdapter<String>(stringArea));
		
		
		
		// Left and middle share any spare width equally by weight 0.6 each, while the right wheel
		// has no weight and keeps its wrap_content width.
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
		paramsLeft.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams paramsMiddle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
        paramsMiddle.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRight.gravity = Gravity.RIGHT;
		
		llContent.addView(wheelLeft, paramsLeft);
		llContent.addView(wheelMiddle, paramsMiddle);
		llContent.addView(wheelRight, paramsRight);
		// The wheels are already added, so the dialog shows all three at once.
		setContentView(llContent);
		
		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			
			//游戏选项选中事件
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Saved so the channel listener can index into the newly chosen game's channels.
				gamePosition = newValue;
				List<SubChannel> listChannel = listData.get(gamePosition).getSubChannelList();
				String[] stringChannel = new String[listChannel.size()];
				for(int i = 0; i < listChannel.size(); i++) {
					stringChannel[i] = listChannel.get(i).getSubName();
				}
				wheelMiddle.setAdapter(new ArrayWheelAdapter<String>(stringChannel));
				wheelMiddle.setCurrentItem(0);
				// 频道已在第一项时不会通知频道监听，区服在这里按新游戏的第一个频道重填
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(listChannel.get(0).getSubAreaList().toArray(new String[0])));
				wheelRight.setCurrentItem(0);
			}
		});
		
		wheelMiddle.addChangingListener(new OnWheelChangedListener() {
			
			//频道选项选中事件
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Combined with gamePosition to pick the area list; e.g. gamePosition 1 and
				// newValue 2 select the third channel of the second game.
				channelPosition = newValue;
				List<String> listArea = listData.get(gamePosition).getSubChannelList().get(channelPosition).getSubAreaList();
				String[] stringArea = new String[listArea.size()];
				for(int i = 0; i < listArea.size(); i++) {
					stringArea[i] = listArea.get(i);
				}
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(stringArea));
				// A new channel always starts at its first area.
				wheelRight.setCurrentItem(0);
			}
		});
		
	}
	
	//游戏
	public void initView_game(final List<GameItem> listData) {	
		String[] stringGame = new String[listData.size()];
		for(int i = 0; i < listData.size(); i++) {
			stringGame[i] = listData.get(i).getName();
		}
		// The item layout is looked up by name at run time through ResUtil rather than through a
		// compiled R constant.
		ArrayAdapter<String> gameAdapter = new ArrayAdapter<String>(context, ResUtil.getResofR(context).getLayout("simple_spinner_item"), stringGame);
		spinner_game.setAdapter(gameAdapter);
		spinner_game.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				currentGame = listData.get(position).getName();
				gamePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	//频道
	public void initView_channel(final List<GameItem> listData) {
		// gamePosition is read once at call time, so this adapter lists the channels of whichever
		// game was chosen before the call and is not rebuilt by later game picks.
		final List<SubChannel> listChannel = listData.get(gamePosition).getSubChannelList();
		String[] stringChannel = new String[listChannel.size()];
		for(int i = 0; i < listChannel.size(); i++) {
			stringChannel[i] = listChannel.get(i).getSubName();
		}
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(context, ResUtil.getResofR(context).getLayout("simple_spinner_item"), stringChannel);
		spinner_channel.setAdapter(channelAdapter);
		spinner_channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes the captured listChannel, which matches the spinner's items because both
				// come from the same list.
				currentChannel = listChannel.get(position).getSubName();
				channelPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	//服务器
	public void initView_area(final List<GameItem> listData) {
		// Both indices are read at call time; e.g. gamePosition 0 and channelPosition 1 give the
		// areas of the first game's second channel.
		final List<String> listArea = listData.get(gamePosition).getSubChannelList().get(channelPosition).getSubAreaList();
		String[] stringArea = new String[listArea.size()];
		for(int i = 0; i < listArea.size(); i++) {
			stringArea[i] = listArea.get(i);
		}
		ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(context, ResUtil.getResofR(context).getLayout("simple_spinner_item"), stringArea);
		spinner_area.setAdapter(areaAdapter);
		spinner_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// listArea is the same captured list the adapter was built from, so position stays
				// in range.
				currentArea = listArea.get(position);
				areaPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each comparison resolves its id by name through ResUtil again, so one click can cost up
		// to six lookups.
		if(v.getId() == ResUtil.getResofR(context).getId("layout_spinner_game")) {
			
		} else if(v.getId() == ResUtil.getResofR(context).getId("layout_spinner_channel")) {
			
		} else if(v.getId() == ResUtil.getResofR(context).getId("layout_spinner_area")) {
			
		} else if(v.getId() == ResUtil.getResofR(context).getId("spinner_game")) {
			
		} else if(v.getId() == ResUtil.getResofR(context).getId("spinner_channel")) {
			
		} else if(v.getId() == ResUtil.getResofR(context).getId("spinner_area")) {
			
		}
	}
	
}
