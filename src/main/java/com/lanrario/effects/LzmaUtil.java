package com.lanrario.effects;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.compression.lzma.Decoder;
import com.badlogic.gdx.utils.compression.lzma.Encoder;
import com.evvebex.adfacade.AdHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.listener.TintListener;
import p.sunmes.les.util.UiHelper;

public class LzmaUtil
{
	public int value;
	public int count;
	public boolean flag;
	public boolean enabled;

	/**
	 * 成就按钮
	 */
	public static Image createAchievementsButton(){
		Image image = UiHelper.createImage("dialog/chengjiu.png");
		image.addListener(new TintListener(new ActionCallback(){
			@Override
			public final void run(){
				AdHelper.getInstance().showAchievements();
			}
		}));
		return image;
	}
	
	/**
	 * 排行榜按钮
	 */
	public static Image createRankingButton() {
		Image image = UiHelper.createImage("dialog/paihang.png");
		image.addListener(new TintListener(new ActionCallback(){
			@Override
			public final void run() {
				AdHelper.getInstance().showLeaderboard();
			}
		}));
		return image;
	}
	
	/**
	 * LZMA压缩
	 */
	public static void compress(InputStream input, OutputStream output) throws IOException
	{
		LzmaProperties prop = new LzmaProperties();

		Encoder encoder = new Encoder();
		// Each setter returns false for a value it does not accept, and compression stops rather
		// than running with another setting.
		if (!encoder.SetAlgorithm(prop.algorithm))
			throw new RuntimeException("Incorrect compression mode");
		if (!encoder.SetDictionarySize(prop.dictionarySize))
			throw new RuntimeException("Incorrect dictionary size");
		if (!encoder.SetNumFastBytes(prop.fastBytes))
			throw new RuntimeException("Incorrect -fb value");
		if (!encoder.SetMatchFinder(prop.matchFinder))
			throw new RuntimeException("Incorrect -mf value");
		if (!encoder.SetLcLpPb(prop.literalContextBits, 0, prop.posBits))
			throw new RuntimeException("Incorrect -lc or -lp or -pb value");
		encoder.SetEndMarkerMode(prop.endMarker);
		// The 5 property bytes go first, then the 8 size bytes. decompress reads them back in that
		// same order.
		encoder.WriteCoderProperties(output);
		long fileSize;
		// available() may report fewer bytes than the stream will deliver, so with the end marker
		// the size is stored as unknown (-1). Without it, the size is what available() reports.
		fileSize = prop.endMarker ? -1 : input.available();
		// A count of 0 is written as -1, so all eight size bytes become 0xFF.
		if (fileSize == 0)
			fileSize = -1;
		// 写入8字节长度（小端序）
		for (int i = 0; i < 8; i++)
			output.write((int)(fileSize >>> (8 * i)) & 0xFF);
		// Sizes of -1 let the encoder run to the end of the input. With the end marker written
		// there, the decoder stops on it; without it, on the header size.
		encoder.Code(input, output, -1, -1, null);
	}

	/**
	 * LZMA解压
	 */
	public static void decompress(InputStream in, OutputStream out) throws IOException
	{
		byte[] properties = new byte[5];
		// One read call must return all 5 property bytes, or the input counts as too short.
		if (in.read(properties, 0, 5) != 5)
			throw new RuntimeException("input .lzma file is too short");
		Decoder decoder = new Decoder();
		if (!decoder.SetDecoderProperties(properties))
			throw new RuntimeException("Incorrect stream properties");
		long outSize = 0;
		for (int i = 0; i < 8; i++)
		{
			int v = in.read();
			if (v < 0) throw new RuntimeException("Can't read stream size");
			// Byte i fills bits 8*i to 8*i+7, so 0x10 followed by seven zero bytes gives 16.
			outSize |= ((long)v) << (8 * i);
		}
		if (!decoder.Code(in, out, outSize))
			throw new RuntimeException("Error in data stream");
	}
}
