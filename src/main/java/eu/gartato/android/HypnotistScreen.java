/*
 * Looks up a feed address from the server as JSON, downloads that feed, parses it into video
 * entries and lists their titles with cached icons; tapping a row opens the video's link. Control
 * runs as a chain: onCreate shows a progress dialog and calls getURLForXML, whose worker thread
 * posts to handlerFetchURL, which reads the address and calls getVideosFromXML. That thread posts
 * to handler, which cancels the dialog, and the cancel listener parses the feed and calls
 * showList, which starts the icon downloads. Worker threads hand results to the UI thread through
 * the two StringBuilders and the flag fields, which are filled before each post.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HypnotistScreen extends Activity
{
	public static final int VISIBLE = 0;
	public static final int GONE = 8;
	public static final int INVISIBLE = 4;
	ProgressDialog dialog;
	ListView youTubeListView;
	ProgressBar progress_Image;
	StringBuilder stringBuilder;
	StringBuilder stringBuilderFetchURL;
	/**
	 * Set to 1 by handler just before it cancels the dialog, so the cancel listener can tell a
	 * finished download from the user backing out.
	 */
	int flagDownloaded = 0;
	/**
	 * 1 when the address request succeeded; handlerFetchURL ignores the message otherwise.
	 */
	int flagDownloadedURL = 0;
	String baseYoutubeUrl;
	String packageName = "eu.gartato.android";
	String strUrlForXMl = "";
	String[] arrTitles;
	MyAdapter myAdapter;
	/**
	 * Loop index for downloadImages, kept as a field so each anonymous Runnable can copy it into
	 * its own ctr when it is created.
	 */
	int i;
	
	/**
	 * Runs on the UI thread; after a failed request nothing happens here, so the dialog stays up
	 * until the user cancels it.
	 */
	Handler handlerFetchURL = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (flagDownloadedURL == 1) 
			{
				try 
				{
					// retrieve the feed url from the response
					JSONObject jsonObject = new JSONObject(stringBuilderFetchURL.toString()); // we create a json object from the json string
					strUrlForXMl = jsonObject.getString("YoutubeURL"); // we retrieve the string it says
				} 
				catch (JSONException e) 
				{
					// On a parse failure strUrlForXMl keeps its previous value and the feed
					// request is still attempted with it.
					e.printStackTrace();
				}

				getVideosFromXML();
			}
		}
	};

	/**
	 * The flag must be set before cancel(), otherwise the cancel listener would treat this as a
	 * user cancel and finish the activity.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			flagDownloaded = 1;
			dialog.cancel();
		}
	};
	
	Handler handlerIconThread = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			System.out.println(msg.what);
			// msg.what is the index of the icon just saved; rebinding the rows lets getView load it
			// from the files directory.
			myAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.hypnotistscreen);
		
		baseYoutubeUrl = getResources().getString(R.string.baseYoutubeUrl);
		
		youTubeListView = (ListView) findViewById(R.id.youTubeListView);
		dialog = ProgressDialog.show(HypnotistScreen.this, getResources().getString(R.string.strLoadingTitle),getResources().getString(R.string.strLoading), true);
		
 		// Cancelling is allowed so the user can back out of a stalled download.
 		dialog.setCancelable(true);
		// the dialog is cancelled once the feed is downloaded, or by the user, who then leaves the screen
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog) 
			{
				if (flagDownloaded == 1)
				{
					YoutubeParser obj = new YoutubeParser();
					try 
					{
						// A parse failure is only printed; the list is then built from whatever
						// entries YoutubeVideos holds.
						obj.parseXML(stringBuilder);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
 
					// Titles are copied in list order, so a row position is also the index into
					// YoutubeVideos, which the click listener and getView rely on.
					arrTitles = new String[YoutubeParser.YoutubeVideos.size()];
					for (int i = 0; i < YoutubeParser.YoutubeVideos.size(); i++)
					{
						arrTitles[i] = YoutubeParser.YoutubeVideos.get(i).title;
					}
					
					showList();
				}
				else
				{
					finish();
				}
			}
		});

		getURLForXML();
	}

	public void getURLForXML()
	{
		Thread threadFetchURL = new Thread(new Runnable()
		{
			public void run()
			{
				// All spaces are stripped from the assembled address before it is parsed as a URL.
				String urlStr = getResources().getString(R.string.strBaseURL) + "requestyoutubeurl.php";
				urlStr = urlStr.replaceAll(" ","");
				try
				{
					URL url = new URL(urlStr);
					System.out.println("url is:" + url.toString());
					HttpURLConnection urlConnection = (HttpURLConnection) url	.openConnection();
					urlConnection.setRequestMethod("GET");
					// Only a 50-second read timeout is set; the connect step uses the platform
					// default.
					urlConnection.setReadTimeout(50000);
					urlConnection.connect();

					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

					stringBuilderFetchURL = new StringBuilder();
					String line = null;
					// readLine drops line terminators, so the response is joined into one line,
					// which the JSON parser accepts.
					while ((line = br.readLine()) != null) // Read line by line
					{
						stringBuilderFetchURL.append(line);// append the current line
						System.out.println("dev_while");
					}

					try 
					{
						br.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					urlConnection.disconnect();
					System.out.println("downloaded StringBuilder:" + stringBuilderFetchURL);
					flagDownloadedURL =1;
					// The message is obtained from handler, but sendMessage retargets it, so
					// handlerFetchURL is the one that receives it.
					handlerFetchURL.sendMessage(handler.obtainMessage());
				}
				catch (Throwable t)
				{
					System.out.println("dev_catch");
					flagDownloadedURL =0;
					handlerFetchURL.sendMessage(handler.obtainMessage());
					t.printStackTrace();
				}
			}
		});

		threadFetchURL.start();
	}

	public void getVideosFromXML()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				String urlStr = strUrlForXMl;
				urlStr = urlStr.replaceAll(" ","");
				try
				{
					URL url = new URL(urlStr);
					System.out.println("url is:" + url.toString());
					HttpURLConnection urlConnection = (HttpURLConnection) url	.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setReadTimeout(50000);
					urlConnection.connect();

					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

					stringBuilder = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) // Read line by line
					{
						stringBuilder.append(line);// append the current line						
						System.out.println("dev_while");
					}

					try 
					{
						br.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					urlConnection.disconnect();
					System.out.println("downloaded StringBuilder:" + stringBuilder);
					// Nothing is posted on failure, so the dialog stays until the user cancels it,
					// and then the activity finishes because flagDownloaded is still 0.
					handler.sendMessage(handler.obtainMessage());
				}
				catch (Throwable t)
				{
					System.out.println("dev_catch");
					t.printStackTrace();
				}
			}
		});

		thread.start();
	}

	public void showList()
	{
		myAdapter = new MyAdapter(this, arrTitles);
		youTubeListView.setAdapter(myAdapter);

		youTubeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int clicked_index, long arg3) 
			{
				System.out.println("***clicked_index" + clicked_index);
				String youtubeUrl = YoutubeParser.YoutubeVideos.get(clicked_index).videoURL;
				// Drops the "youtube:" prefix so the remainder parses as a URI that ACTION_VIEW
				// can open.
				youtubeUrl = youtubeUrl.replace("youtube:", "");
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(youtubeUrl)));
			}
		});

		downloadImages();
	}

	public void downloadImages()
	{
		// icons are cached in the files directory under the video title; missing ones are fetched one thread each
		Thread[] thread = new Thread[YoutubeParser.YoutubeVideos.size()];
		for (i = 0; i< YoutubeParser.YoutubeVideos.size(); i++)
		{
			System.out.println("1.value of i:" + i);
			String strFileName = YoutubeParser.YoutubeVideos.get(i).title;
			File f = iconFile(strFileName);
			System.out.println("2.value of i:" + i);
			// A null file means the title escapes the files directory, so that icon is never
			// fetched; an existing file is reused without checking it.
			if (f != null && !f.exists()) 
			{
				System.out.println("3.value of i:" + i);
				thread[i] = new Thread(new Runnable()
				{
					// Copied at construction because the shared field i has moved on by the time
					// the thread runs.
					int ctr = i;
					public void run()
					{
						System.out.println("4.value of ctr:" + ctr);
						System.out.println("new thread started");
						System.out.println("5.value of ctr:" + ctr);
						System.out.println("*****icon url no." + ctr + "=" + YoutubeParser.YoutubeVideos.get(ctr).iconURL);
						String urlStr = YoutubeParser.YoutubeVideos.get(ctr).iconURL;
						try
						{
							// The target is resolved again from the title, so the directory check
							// applies to the file actually written.
							File target = iconFile(YoutubeParser.YoutubeVideos.get(ctr).title);
							if (target == null)
							{
								throw new IOException("Invalid icon file name");
							}
							URL url = new URL(urlStr);
							URLConnection  uc = url.openConnection();
							// Five-second read timeout for each icon.
							uc.setReadTimeout(5000);
							InputStream content = uc.getInputStream();
							File f = getFilesDir();
							if (!f.exists()) 
							{
								f.mkdir();
							}
							OutputStream out = new FileOutputStream(target);
							byte[] buf = new byte[1024];
							int len;

							try
							{
								// read returns -1 at end of stream, which ends the loop; the bytes
								// are copied in chunks of up to 1024.
								while ((len = content.read(buf)) > 0)
								{
									out.write(buf, 0, len);
								}
							}
							finally
							{
								// Both streams are closed even when the copy throws.
								out.close();
								content.close();
							}
							// msg.what carries the entry index; the handler only prints it and
							// rebinds every row.
							handlerIconThread.sendMessage(handlerIconThread.obtainMessage(ctr));
						}
						catch (Throwable t)
						{
							System.out.println("dev_catch");
							t.printStackTrace();
						}
					}
				});

				thread[i].start();
			}
			else
			{
				System.out.println("value of i:" + i);
			}
		}
	}

	/**
	 * Resolves a title to a file inside getFilesDir() and returns null if its canonical path falls
	 * outside. For example, the title "../x" resolves to a path next to the directory and is
	 * rejected. The appended separator means that a sibling such as "files2" does not match the
	 * prefix "files". An IOException while canonicalizing also yields null.
	 */
	private File iconFile(String title)
	{
		File base = getFilesDir();
		File file = new File(base, title);
		try
		{
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath))
			{
				return file;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows one title and its cached icon per row, reading entries by position from YoutubeVideos.
	 */
	private class MyAdapter extends ArrayAdapter<String> 
	{
		File f;
		public MyAdapter(Activity context, String[] objects)
		{
			super(context, R.layout.hypnotist_row, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = null;
			// Recycled rows are reused instead of being inflated again.
			if (convertView != null)
			{
				row = convertView;
			}
			else
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.hypnotist_row, null);
			}

			ImageView imgListView;
			TextView txtName; 
			imgListView = (ImageView)row.findViewById(R.id.imgListView);
			String strFileName = YoutubeParser.YoutubeVideos.get(position).title;
			// The icon file is looked up again on each bind, so an icon saved since the last bind
			// shows after notifyDataSetChanged.
			f = iconFile(strFileName);

			// A row whose icon is not cached yet shows the placeholder; it is bound again once the
			// download posts.
			if (f != null && f.exists()) 
			{ 						
				try 
				{		
					// If the cached file cannot be decoded, the row keeps whatever image it
					// already had.
					imgListView.setImageDrawable(Drawable.createFromPath(f.getPath()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}

			}
			else
			{
				imgListView.setImageResource(R.drawable.ic_video);
			}
			txtName = (TextView)row.findViewById(R.id.txtName);
			// The title comes from arrTitles, which lines up with YoutubeVideos by index.
			txtName.setText(arrTitles[position]);

			return row;
		}
	}
}
